/*
 * Mirrors connectivity queries and tethering start, but does no work: each lookup returns null,
 * the network list is empty, and startTethering returns without calling its callback.
 */
package android.net;

public class ConnectivityManager {

    /**
     * Both hooks do nothing by default, so a subclass overrides only the one it needs.
     */
    public abstract static class OnStartTetheringCallback {
        public void onTetheringStarted() {
            // stub
        }

        public void onTetheringFailed() {
            // stub
        }
    }

    public void startTethering(int type, boolean showProvisioningUi, OnStartTetheringCallback callback) {
        // stub
    }

    public NetworkInfo getActiveNetworkInfo() {
        // stub
        return null;
    }

    public LinkProperties getLinkProperties(Network network) {
        return null;
    }

    public NetworkInfo getNetworkInfo(Network network) {
        return null;
    }

    public Network getActiveNetwork() {
        return null;
    }

    public Network[] getAllNetworks() {
        // A zero-length array, not null, lets callers loop without a null check.
        return new Network[0];
    }

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final int TYPE_WIFI = 1;
    public static final String EXTRA_NETWORK_INFO = "networkInfo";
}
