/*
 * Static network helpers: connectivity checks on the active network through ConnectivityManager,
 * using both NetworkInfo and the Network/NetworkCapabilities APIs; formatting of the DHCP-assigned
 * int address as dotted text; and two MD5-based derivations, a "SOFTAP_"-prefixed SSID and an
 * 8-digit numeric id. The methods share no state and can be called in any order. The connectivity
 * checks log why they return false through MigrationLog.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class NetworkUtils {

    // check network available
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkInfo.State state;
        // No active network gives null NetworkInfo, which counts as not connected.
        if (info == null) {
            MigrationLog.logDebugTagged("XyNetworkUtils","NetworkInfo is null.");
            return false;
        }

        state = info.getState();

        // Only a connected state returns true; any other state, such as connecting, is logged and
        // gives false.
        if (info.isConnected()){
            return true;
        }else{
            MigrationLog.logDebugTagged("XyNetworkUtils","Network state = " + state);
        }
        return false;
    }

    // check wifi available
    public static boolean isWifiNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkInfo.State state;
        int type;
        if (info == null) {
            MigrationLog.logDebugTagged("XyNetworkUtils","NetworkInfo is null.");
            return false;
        }
        type = info.getType();

        // Only the active network is checked, so when another type is the active network this
        // returns false even if Wi-Fi is also up.
        if(type != ConnectivityManager.TYPE_WIFI){
            MigrationLog.logDebugTagged("XyNetworkUtils","network type = " + type);
            return false;
        }

        state = info.getState();

        if (info.isConnected()){
            return true;
        }else{
            MigrationLog.logDebugTagged("XyNetworkUtils","Network state = " + state);
        }
        return false;
    }

    public static String formatIpAddress(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

    }
    public static String getLocalIpAddress(Context context) {
        // get remote dhcpInfo
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // The DHCP int address is passed through formatIpAddress, so its low byte becomes the
        // first octet.
        String myAddr = formatIpAddress(dhcpInfo.ipAddress);
        MigrationLog.logDebugTagged("XyNetworkUtils","getLocalAddress : " + myAddr);
        return myAddr;
    }

    // build SoftAP SSID from an MD5 hash of the input
    public static String buildSoftApSsid(String code) {
        String result = null;
        byte[] resultByte = null;
        try {
            // If MD5 or UTF-8 is unavailable, the input is returned unchanged, without the
            // "SOFTAP_" prefix.
            resultByte = MessageDigest.getInstance("MD5").digest(
                    code.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            MigrationLog.logErrorTagged("XyNetworkUtils", "Error NoSuchAlgorithmException");
            e.printStackTrace();
            return code;
        } catch (UnsupportedEncodingException e) {
            MigrationLog.logErrorTagged("XyNetworkUtils", "Error UnsupportedEncodingException");
            e.printStackTrace();
            return code;
        }
        // Signum 1 makes the digest a non-negative number; toString(16) drops leading zero digits,
        // and the SSID takes the first 8 hex digits of that string.
        BigInteger bi = new BigInteger(1, resultByte);
        result = bi.toString(16).substring(0,8);
        return "SOFTAP_"+result;
    }

    /**
     * Hashes the id with MD5, reads the first 15 hex digits (60 bits, so the long stays
     * non-negative) and keeps 8 decimal digits; on hashing errors the input is returned unchanged.
     */
    public static String hashToNumericId(String idStr) {
        byte[] resultByte;
        try {
            resultByte = MessageDigest.getInstance("MD5").digest(
                    idStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            MigrationLog.logErrorTagged("XyNetworkUtils", "Error NoSuchAlgorithmException");
            e.printStackTrace();
            return idStr;
        } catch (UnsupportedEncodingException e) {
            MigrationLog.logErrorTagged("XyNetworkUtils", "Error UnsupportedEncodingException");
            e.printStackTrace();
            return idStr;
        }
        BigInteger bi = new BigInteger(1, resultByte);
        String idHex = bi.toString(16).substring(0, 15).toLowerCase();
        long id = 0L;
        // Each hex digit shifts the total left 4 bits and adds its value: '0'..'9' map to 0..9 and
        // 'a'..'f' to 10..15, e.g. "1a" gives 1 * 16 + 10 = 26.
        for (int i = 0; i < idHex.length(); i++) {
            char numericChar = idHex.charAt(i);
            if (numericChar >= '0' && numericChar <= '9') {
                id = (id << 4) + numericChar - 48L;
            } else {
                id = (id << 4) + numericChar - 97L + 10L;
            }
        }
        String result = String.valueOf(id);
        // Fewer than 9 decimal digits yields the fixed "12345678"; otherwise characters 1 to 8 are
        // kept, e.g. 123456789012 gives "23456789".
        if (result.length() < 9) {
            result = "12345678";
        } else {
            // The firs numeric will not be used
            result = result.substring(1, 9);
        }
        return result;
    }

    public static boolean hasInternetCapability(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the default active network is checked; null network or null capabilities give
        // false.
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            MigrationLog.logDebugTagged("XyNetworkUtils"," isNetConnected linkProperties "+ capabilities);
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return false;
    }

    /**
     * The result depends only on the active network's link properties reporting a non-empty
     * interface name; the interface type is not examined.
     */
    public static boolean hasWifiLinkProperties(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
            MigrationLog.logDebugTagged("XyNetworkUtils"," isWifiConnected linkProperties "+ linkProperties);
            return linkProperties != null && !TextUtils.isEmpty(linkProperties.getInterfaceName());
        }
        return false;
    }

}
