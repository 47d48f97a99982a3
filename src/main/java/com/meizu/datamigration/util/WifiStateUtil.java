/*
 * Saves and puts back the device's Wi-Fi and hotspot state. captureWifiState snapshots the hotspot
 * configuration, the Wi-Fi mode, and whether Wi-Fi and the hotspot are on into a parcelable
 * WifiSaveState. restoreWifiState reapplies the hotspot configuration and Wi-Fi power, while
 * revertWifiState restores the mode and removes a recorded network. Both treat a null snapshot as
 * nothing to do, and Wi-Fi power changes go through setWifiEnabledSafely.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

public class WifiStateUtil {
    private static final String TAG = "WifiStateUtil";

    public static boolean revertWifiState(Context context, WifiSaveState savedState) {
        // A null snapshot is treated as success; the method returns true on every path.
        if (savedState == null) return true;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiApHelper wifiApHelper = WifiApHelper.getInstance(context);

        int wifiMode = savedState.wifiMode;
        // Only a captured mode other than DEFAULT_MODE is reapplied.
        if (wifiMode != WifiApHelper.DEFAULT_MODE) {
            wifiApHelper.setWifiMode(wifiMode, true);
        }

        if (ChannelUtils.isAndroid10OrLater()) {
            int netId = savedState.networkId;
            // Only positive ids are removed, so the constructor default of -2 removes nothing;
            // Android 10 and later removes through WifiApHelper, and older releases remove through
            // WifiManager directly.
            if (netId > 0) {
                wifiApHelper.removeNetwork(netId);
            }
        } else {
            int netId = savedState.networkId;
            if (netId > 0) {
                wifiManager.removeNetwork(netId);
            }
        }

        // Wi-Fi is turned off only if it was off when captured and is fully enabled now; it is
        // never turned on here.
        if (!savedState.wifiEnabled) {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                setWifiEnabledSafely(wifiManager, false);
            }
        }

        return true;
    }

    public static boolean restoreWifiState(Context context, WifiSaveState savedState) {
        if (savedState == null) return true;

        WifiApHelper wifiApHelper = WifiApHelper.getInstance(context);

        // This branch uses the legacy configuration, which captureWifiState fills only below
        // Android 10. It either restarts the hotspot with that configuration or forgets that
        // network and disables the hotspot.
        if (savedState.wifiConfiguration != null) {
            MigrationLog.logDebugTagged(TAG, " restoreServerState mWifiConfiguration " + savedState.wifiConfiguration);
            if (savedState.softApEnabled) {
                wifiApHelper.setSoftApEnabled(savedState.wifiConfiguration, true);
            } else {
                wifiApHelper.forgetNetwork(savedState.wifiConfiguration);
                wifiApHelper.setSoftApEnabled(savedState.wifiConfiguration, false);
            }
        }

        // On Android 10 and later, the saved SoftApConfiguration is applied first, then the
        // hotspot is toggled with a null legacy configuration.
        if (savedState.softApConfiguration != null && ChannelUtils.isAndroid10OrLater()) {
            wifiApHelper.setSoftApConfiguration(savedState.softApConfiguration);
            MigrationLog.logDebugTagged(TAG, " restoreServerState mSoftApConfiguration " + savedState.softApConfiguration);
            if (savedState.softApEnabled) {
                wifiApHelper.setSoftApEnabled(null, true);
            } else {
                wifiApHelper.setSoftApEnabled(null, false);
            }
        }

        if (ChannelUtils.isAndroid8OrLater()) {
            try {
                // Pauses 300 ms on Android 8 and later, after the hotspot calls and before Wi-Fi
                // state is read.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // The interrupt is printed and execution continues with the Wi-Fi step.
                e.printStackTrace();
            }
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int originalWifiState = wifiManager.getWifiState();

        // Enabling and enabled at restore time both count as on, so Wi-Fi is switched off in
        // either case when the snapshot had it off.
        if (savedState.wifiEnabled) {
            setWifiEnabledSafely(wifiManager, true);
        } else if (originalWifiState == WifiManager.WIFI_STATE_ENABLED
                || originalWifiState == WifiManager.WIFI_STATE_ENABLING) {
            setWifiEnabledSafely(wifiManager, false);
        }

        return true;
    }

    public static class WifiSaveState implements Parcelable {
        public WifiConfiguration wifiConfiguration;
        public int networkId;
        public boolean softApEnabled;
        public boolean wifiEnabled;
        public int wifiMode;
        public SoftApConfiguration softApConfiguration;

        public WifiSaveState() {
            wifiConfiguration = null;
            networkId = -2;
            softApEnabled = false;
            wifiEnabled = false;
            wifiMode = WifiApHelper.DEFAULT_MODE;
            softApConfiguration = null;
        }

        public static final Creator<WifiSaveState> CREATOR = new Creator<WifiSaveState>() {
            public WifiSaveState createFromParcel(Parcel in) {
                WifiSaveState wifiSaveState = new WifiSaveState();
                // Only the configuration matching the platform level is read, mirroring
                // writeToParcel, so the other field stays null after unparcelling.
                if (ChannelUtils.isAndroid10OrLater()) {
                    wifiSaveState.softApConfiguration = in.readParcelable(null);
                } else {
                    wifiSaveState.wifiConfiguration = in.readParcelable(null);
                }
                // Fields must be read in the order written: network id, mode, Wi-Fi flag, then
                // hotspot flag, with booleans stored as 0 or 1.
                wifiSaveState.networkId = in.readInt();
                wifiSaveState.wifiMode = in.readInt();
                wifiSaveState.wifiEnabled = in.readInt() != 0;
                wifiSaveState.softApEnabled = in.readInt() != 0;
                return wifiSaveState;
            }

            public WifiSaveState[] newArray(int size) {
                return new WifiSaveState[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the version-specific configuration first; any change to the order or count here
         * needs the same change in createFromParcel.
         */
        public void writeToParcel(Parcel dest, int flags) {
            if (ChannelUtils.isAndroid10OrLater()) {
                dest.writeParcelable(softApConfiguration, flags);
            } else {
                dest.writeParcelable(wifiConfiguration, flags);
            }

            dest.writeInt(networkId);
            dest.writeInt(wifiMode);
            dest.writeInt(wifiEnabled ? 1 : 0);
            dest.writeInt(softApEnabled ? 1 : 0);
        }

        /**
         * wifiMode is not included in this text.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Enable wifi = ").append(wifiEnabled).append("\n");
            sb.append("Enable softAp = ").append(softApEnabled).append("\n");
            sb.append("Network id = ").append(networkId).append("\n");
            if (wifiConfiguration != null) {
                sb.append("Last configuration = ").append(wifiConfiguration);
            }
            if (softApConfiguration != null) {
                sb.append("ap configuration = ").append(softApConfiguration);
            }
            return sb.toString();
        }
    }

    public static WifiSaveState captureWifiState(Context context) {
        WifiSaveState state = new WifiSaveState();
        WifiApHelper wifiApHelper = WifiApHelper.getInstance(context);

        if (ChannelUtils.isAndroid10OrLater()) {
            state.softApConfiguration = wifiApHelper.getSoftApConfiguration();
            MigrationLog.logDebugTagged(TAG, " saveWifiState mSoftApConfiguration " + state.softApConfiguration);
        } else {
            state.wifiConfiguration = wifiApHelper.getWifiConfiguration();
        }

        state.wifiMode = wifiApHelper.getWifiMode();

        int softApState = wifiApHelper.getApState();
        // Enabling counts as on for both the hotspot and Wi-Fi, so a radio that is still starting
        // up is restored as enabled.
        if (softApState == WifiApHelper.STATE_ENABLED || softApState == WifiApHelper.STATE_ENABLING) {
            state.softApEnabled = true;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            state.wifiEnabled = true;
        }

        return state;
    }

    public static void setWifiEnabledSafely(final WifiManager wifiManager, final boolean enabled) {
        // On the main thread the call is handed to a new thread, so this method returns before the
        // change takes effect; the result of setWifiEnabled is discarded on both paths.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MigrationLog.logDebugTagged(TAG, "Current thread is main thread ! Create child thread to setWifiEnabled");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wifiManager.setWifiEnabled(enabled);
                }
            }).start();
        } else {
            wifiManager.setWifiEnabled(enabled);
        }
    }
}
