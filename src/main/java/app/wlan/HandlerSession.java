package app.wlan;

import android.content.Context;
import android.os.Handler;

import action.ActionManager;
import app.batch.ItemInfo2;

import com.meizu.datamigration.util.MigrationLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

/**
 * One data connection of a WLAN migration, run on its own thread: the sending side
 * (WlanClientSession) or the receiving side (ServerSession). Progress goes to the handler as
 * messages (7 item start, 8 item complete, 10/11 batch, 12/13 session, 18 share start, 21 finish).
 */
public abstract class HandlerSession extends Thread {

    private static final String TAG = "HandlerSession";

    public Context context;

    public WeakReference<Handler> handlerRef;

    public Socket socket = null;

    public InputStream inputStream = null;

    public OutputStream outputStream = null;

    public volatile boolean stopped = false;

    /** Result of the whole share: 200 until an error replaces it. */
    public int shareStatus = 200;

    public int itemStatus = 200;

    public ActionManager actionManager;

    /** Source type handed to SourceFactory for tar entries. */
    public int nameLimit = 1;

    public HandlerSession(Context context, WeakReference<Handler> handlerRef) {
        this.context = context;
        this.handlerRef = handlerRef;
        this.actionManager = ActionManager.getInstance(context);
    }

    public static Socket createSocket(Context context) {
        return new Socket();
    }

    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        Handler handler = handlerRef == null ? null : handlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "handler is null, message " + what + " dropped");
            return;
        }
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /** A read on the link gives up after the given time. */
    public final void setupNetTimeout(long timeout) {
        try {
            if (socket != null) {
                socket.setSoTimeout((int) timeout);
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "setupNetTimeout " + e);
        }
    }

    public final void teardownNetTimeout() {
        setupNetTimeout(0);
    }

    /**
     * The peer's answer to an item header: 1 send the file, 2 skip it, 4 count it as done without
     * sending; anything else (481 when the link failed) ends the share.
     */
    public final int setupClientFtpState(ActionRecord response) {
        Integer code = (Integer) response.get(773);
        if (code == null) {
            return 3;
        }
        return code;
    }

    /** A data stream may take longer than one header exchange: no read timeout while it runs. */
    public final void prepareTransfer() {
        teardownNetTimeout();
    }

    public void stopTransfer(int status) {
        MigrationLog.logDebugTagged(TAG, "stopTransfer " + status);
        if (!ItemInfo2.isErrorStatus(shareStatus)) {
            shareStatus = status;
        }
        stopSession();
    }

    public void stopSession() {
        stopped = true;
        closeConnection();
    }

    public final void closeConnection() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "closeConnection " + e);
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }
}
