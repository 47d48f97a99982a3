/*
 * Frames ActionRecord messages over a pair of byte streams and finds the peer's address on the
 * Wi-Fi link. sendRequest writes a four-byte header (version 1, opcode, big-endian total length)
 * followed by the record's bytes, and parseResponse reads the same layout back, storing the
 * received opcode in the record under key 772. sendRequestSafely, sendAndReceive and readResponse
 * wrap these calls and turn failures into false, null or a fixed error record. checkWlanAp caches
 * a link with a 192.168 gateway in a static field, which getRouteIp reads first when
 * DeviceUtil.useNetworkRequest() is true, so checkWlanAp must run before that path can succeed.
 */
package app.wlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;

import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.List;

import okio.Buffer;

/**
 * Used for transfer the data.
 */
public class WlanHelper {

    private static final String TAG = "WlanHelper";

    /**
     * Written by checkWlanAp and read by getRouteIp; it holds the last accepted link, or null
     * after checkWlanAp rejected one.
     */
    private static LinkProperties sCurLinkProperties;

    /**
     * The peer's address when no route to it is known: the phone hotspot's fixed gateway, or the
     * address the "datamigration.ap.host" setting names (127.0.0.1 when both instances run on one
     * machine).
     */
    public static String getDefaultApHost() {
        return System.getProperty("datamigration.ap.host", "192.168.43.1");
    }

    /**
     * A null stream and a failed parse both yield a fixed record with keys 776 and 773, and a
     * parse failure, including the EOFException from a closed link, also sets 775 to 100. A frame
     * with no body still comes back as null from parseResponse, so the result can be null.
     */
    public static ActionRecord readResponse(InputStream inputStream) {
        if (null == inputStream) {
            MigrationLog.logDebugTagged(TAG, " getResponse inputStream null");
            ActionRecord record = new ActionRecord();
            record.put(776, 19);
            record.put(773, 481);
            return record;
        }

        try {
            return parseResponse(inputStream);
        } catch (Exception e) {
            MigrationLog.logVerboseTagged(TAG, "get response encounter errors, we will stop transfer");
            e.printStackTrace();
            // Stop transfer as soon as error encountered.
            ActionRecord record = new ActionRecord();
            record.put(776, 19);
            record.put(775, 100);
            record.put(773, 481);
            return record;
        }
    }

    /**
     * Accepts the link as soon as one route's gateway address begins with 192.168 and caches it
     * for getRouteIp; otherwise it clears the cache. A missing or empty route list counts as no
     * match.
     */
    public static boolean checkWlanAp(ConnectivityManager cm, LinkProperties linkProperties) {
        List<RouteInfo> routeInfos = null;
        if (linkProperties != null && (routeInfos = linkProperties.getRoutes()) != null && routeInfos.size() > 0) {
            for (RouteInfo routeInfo : routeInfos) {
                MigrationLog.logDebugTagged(TAG, "isWlanAp routeinfo " + routeInfo);
                String hostIp = routeInfo.getGateway().getHostAddress();
                if (hostIp.startsWith("192.168")) {
                    sCurLinkProperties = linkProperties;
                    return true;
                }
            }
        }
        sCurLinkProperties = null;
        return false;
    }


    /**
     * Returns the gateway address of a 192.168 network, or null if there is none.
     *
     * @param context context used to get the connectivity service
     * @return the gateway address or null
     */
    public static String getRouteIp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        // This path depends on sCurLinkProperties from an earlier checkWlanAp call; if it is null
        // or none of its DNS servers is in 192.168, control falls through to the active network's
        // routes.
        if (DeviceUtil.useNetworkRequest()) {
            MigrationLog.logDebugTagged(TAG, "getRouteIp mCurLinkProperties " + sCurLinkProperties);
            if (sCurLinkProperties != null) {
                List<InetAddress> dnsServers = sCurLinkProperties.getDnsServers();
                for (InetAddress dnsServer : dnsServers) {
                    if (dnsServer != null) {
                        String hostAddress = dnsServer.getHostAddress();
                        if (hostAddress != null && hostAddress.startsWith("192.168")) {
                            MigrationLog.logDebugTagged(TAG, " useNetworkRequest getHostAddress " + hostAddress);
                            return dnsServer.getHostAddress();
                        }
                    }
                }
            }
        }

        List<RouteInfo> routeInfos = null;
        String hostIp = null;
        if (activeNetwork != null) {
            LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
            if (linkProperties != null && (routeInfos = linkProperties.getRoutes()) != null && routeInfos.size() > 0) {
                for (RouteInfo routeInfo : routeInfos) {
                    MigrationLog.logDebugTagged(TAG, " routeinfo " + routeInfo);
                    hostIp = routeInfo.getGateway().getHostAddress();
                    if(hostIp.startsWith("192.168")){
                        break;
                    }
                    hostIp = null;
                }
            }
        }

        MigrationLog.logDebugTagged(TAG, " hostIp " + hostIp);
        return hostIp;
    }


    //
    // Base transmission functions.
    //

    /**
     * Send a request through the given output stream with an action record.
     *
     * @param os     Output stream to send request
     * @param record Request record
     * @return always true; failures are thrown.
     * @throws IOException if writing to the stream fails
     */
    public static boolean sendRequest(OutputStream os, ActionRecord record) throws IOException {
        Buffer buffer = new Buffer();
        // Header: version, opcode and the two-byte total length (header included).
        buffer.writeByte(1);
        // The opcode comes from key 772 and must be an Integer; a missing value throws
        // NullPointerException when unboxed, and writeByte keeps only its low eight bits.
        buffer.writeByte((Integer) record.get(772));
        byte[] bytes = record.toBytes(false);
        // Length counts the four header bytes plus the body, high byte first: a 300-byte body
        // gives 304 = 0x0130, written as 0x01 then 0x30. writeByte drops bits above eight, so only
        // totals up to 65535 survive the round trip.
        buffer.writeByte((byte) ((bytes.length + 4) >> 8));
        buffer.writeByte(bytes.length + 4);
        buffer.write(bytes);
        // writeTo moves the whole buffer into os, and flushing os pushes the frame out before the
        // method returns.
        buffer.writeTo(os);
        buffer.flush();
        os.flush();
        return true;
    }

    /**
     * Returns null for a null stream and for any frame whose length field is 4 or less, so callers
     * must handle a null record.
     */
    public static ActionRecord parseResponse(InputStream inputStream) throws IOException {
        if (null == inputStream) {
            MigrationLog.logErrorTagged(TAG, "inputStream is null");
            return null;
        }
        int version, opCode;
        // The version byte is only used to detect end of stream and for logging; its value is not
        // checked.
        version = inputStream.read();
        // -1: the peer closed the link between frames.
        if (version < 0) {
            throw new EOFException("link closed");
        }
        opCode = inputStream.read();
        // Two bytes, high first: 0x01 and 0x30 give 304, leaving a 300-byte body. If the stream
        // ends inside the header, read returns -1, the length goes negative and the method returns
        // null.
        int responseLength = inputStream.read();
        responseLength = (responseLength << 8) + inputStream.read();
        MigrationLog.logDebugTagged(TAG, " version " + version + " opCode " + opCode + " responseLength " + responseLength);

        int offset = responseLength - 4;
        ActionRecord actionRecord = null;
        if (offset > 0) {
            byte[] buffer = new byte[offset];
            int readed = 0;
            // read may deliver fewer bytes than asked, so the loop continues until the whole body
            // is in; a -1 mid-body raises EOFException instead of parsing a partial record.
            while (readed < offset) {
                int count = inputStream.read(buffer, readed, offset - readed);
                if (count < 0) {
                    throw new EOFException("stream ended after " + readed + " of " + offset + " bytes");
                }
                readed += count;
            }

            actionRecord = new ActionRecord();
            actionRecord.fromBytes(buffer);
            // Storing the opcode under 772 matches the key sendRequest reads, so a received record
            // carries its opcode like an outgoing one.
            actionRecord.put(772, opCode);
        }

        return actionRecord;
    }

    /**
     * Returns false when sendRequest throws, after logging the exception, and true otherwise.
     */
    public static boolean sendRequestSafely(OutputStream os, ActionRecord record) {
        try {
            sendRequest(os, record);
            return true;
        } catch (Exception e) {
            MigrationLog.logVerboseTagged(TAG, "Send request encounter errors");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the peer's reply, or null if sending or parsing throws or the reply has no body;
     * exceptions are logged, not rethrown.
     */
    public static ActionRecord sendAndReceive(OutputStream os, InputStream is,
                                              ActionRecord record) {
        ActionRecord r = null;
        try {
            sendRequest(os, record);
            r = parseResponse(is);
        } catch (Exception e) {
            MigrationLog.logVerboseTagged(TAG, "Send request encounter errors");
            e.printStackTrace();
        }

        return r;
    }
}
