package app.wlan;

import android.content.Context;

import com.meizu.datamigration.util.MigrationLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits for the peer's data connection on the given port and hands the accepted socket on.
 */
public class ConnectThread extends Thread {

    private static final String TAG = "ConnectThread";

    public interface SocketListener {
        void onSocketReady(Socket socket);
    }

    private final Context context;
    private final SocketListener listener;
    private final int port;
    private volatile ServerSocket serverSocket;
    private volatile boolean cancelled;

    public ConnectThread(Context context, SocketListener listener, int port) {
        this.context = context;
        this.listener = listener;
        this.port = port;
    }

    @Override
    public void run() {
        ServerSocket server = null;
        Socket socket = null;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.setPerformancePreferences(0, 0, 1);
            server.bind(new InetSocketAddress(port));
            serverSocket = server;
            if (cancelled) {
                server.close();
                return;
            }
            MigrationLog.logDebugTagged(TAG, "wait for the data connection on " + port);
            socket = server.accept();
            socket.setSoLinger(true, 4);
            socket.setPerformancePreferences(0, 0, 1);
            server.close();
            if (!cancelled) {
                Socket ready = socket;
                socket = null;
                listener.onSocketReady(ready);
            } else {
                socket.close();
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "accept failed: " + e);
            if (server != null) {
                try {
                    server.close();
                } catch (Exception ignored) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
        ServerSocket server = serverSocket;
        if (server != null) {
            try {
                server.close();
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "cancel " + e);
            }
        }
    }
}
