// Stand-in for the phone's Wi-Fi hotspot and network control (hidden WifiManager soft-AP calls,
// vendor Wi-Fi modes): a hotspot started here is listed for this machine under its SSID and key
// (in radio.NearbyNetworks, so a phone in this JVM or another on this machine sees it); joining
// needs both to match.
package com.meizu.datamigration.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;

import radio.NearbyNetworks;

public class WifiApHelper {

    public static final String ACTION_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final String EXTRA_AP_STATE = "wifi_state";
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_DISABLING = 10;
    public static final int STATE_DISABLED = 11;
    public static final int STATE_ENABLING = 12;
    public static final int STATE_ENABLED = 13;
    public static final int STATE_FAILED = 14;
    public static final int DEFAULT_MODE = 0;

    /** The address a hotspot's clients see as gateway (the fixed hotspot address). */
    private static final String HOTSPOT_GATEWAY = "192.168.43.1";

    private static WifiApHelper instance;
    private static ConnectivityManager.NetworkCallback lastCallback;

    private final Context context;
    private final WifiManager wifiManager;
    private int apState = STATE_DISABLED;
    private WifiConfiguration apConfig;
    private SoftApConfiguration softApConfig;
    private int wifiMode = DEFAULT_MODE;

    private WifiApHelper(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiApHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiApHelper(context);
        }
        return instance;
    }

    public String getCountryCode() {
        return null;
    }

    public boolean isDualBandSupported() {
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    /** Starts (with its SSID and key) or stops the hotspot and tells receivers the new state. */
    public synchronized void setSoftApEnabled(WifiConfiguration config, boolean enable) {
        if (enable) {
            if (config != null) {
                apConfig = config;
            }
            if (apConfig == null || apConfig.SSID == null) {
                setState(STATE_FAILED);
                return;
            }
            String ssid = unquote(apConfig.SSID);
            NearbyNetworks.publish(NearbyNetworks.HOTSPOT, ssid, String.valueOf(unquote(apConfig.preSharedKey)), ssid);
            setState(STATE_ENABLED);
        } else {
            if (apConfig != null && apConfig.SSID != null) {
                NearbyNetworks.withdraw(NearbyNetworks.HOTSPOT, unquote(apConfig.SSID));
            }
            if (apState != STATE_DISABLED) {
                setState(STATE_DISABLED);
            }
        }
    }

    private void setState(int state) {
        apState = state;
        Intent intent = new Intent(ACTION_AP_STATE_CHANGED);
        intent.putExtra(EXTRA_AP_STATE, state);
        context.sendBroadcast(intent);
    }

    public int getApState() {
        return apState;
    }

    public WifiConfiguration getWifiConfiguration() {
        return apConfig;
    }

    public SoftApConfiguration getSoftApConfiguration() {
        return softApConfig;
    }

    public void setSoftApConfiguration(SoftApConfiguration config) {
        softApConfig = config;
    }

    public int getWifiMode() {
        return wifiMode;
    }

    public void setWifiMode(int mode, boolean persist) {
        wifiMode = mode;
    }

    /** Whether a hotspot with this SSID and key runs on this machine. */
    static boolean isHotspotUp(String ssid, String key) {
        for (NearbyNetworks.Network hotspot : NearbyNetworks.list(NearbyNetworks.HOTSPOT)) {
            if (hotspot.ssid.equals(unquote(ssid)) && hotspot.key.equals(String.valueOf(unquote(key)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the hotspot (Android Q on): the callback gets the link when SSID and key match a
     * running hotspot, and nothing otherwise (the caller's timeout reports the failure).
     */
    public static void requestWifiNetwork(ConnectivityManager cm, String ssid, String key,
                                          ConnectivityManager.NetworkCallback callback) {
        lastCallback = callback;
        if (!isHotspotUp(ssid, key)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Network network = newNetwork();
            callback.onAvailable(network);
            callback.onLinkPropertiesChanged(network, hotspotLink());
        });
    }

    public void unregisterCallback(ConnectivityManager cm) {
        lastCallback = null;
    }

    /** Joins through a saved configuration (before Android Q). */
    public void connectDirect(WifiConfiguration config) {
        if (config != null && isHotspotUp(config.SSID, config.preSharedKey) && lastCallback != null) {
            ConnectivityManager.NetworkCallback callback = lastCallback;
            new Handler(Looper.getMainLooper()).post(() -> callback.onLinkPropertiesChanged(newNetwork(), hotspotLink()));
        }
    }

    public int getConnectionNetworkId() {
        return wifiManager.getConnectionInfo() == null ? -1 : wifiManager.getConnectionInfo().getNetworkId();
    }

    public boolean isNetworkEnabled(int networkId) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (c.networkId == networkId) {
                    return c.status == WifiConfiguration.Status.ENABLED
                            || c.status == WifiConfiguration.Status.CURRENT;
                }
            }
        }
        return false;
    }

    public void removeNetwork(int networkId) {
        wifiManager.removeNetwork(networkId);
    }

    public void forgetNetwork(WifiConfiguration config) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (config == null || configs == null) {
            return;
        }
        for (WifiConfiguration c : configs) {
            if (c.SSID != null && c.SSID.equals(config.SSID)) {
                wifiManager.removeNetwork(c.networkId);
            }
        }
    }

    private static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static Network newNetwork() {
        try {
            Constructor<Network> c = Network.class.getDeclaredConstructor(int.class);
            c.setAccessible(true);
            return c.newInstance(4300);
        } catch (Exception e) {
            return null;
        }
    }

    /** The hotspot link: one default route through the hotspot's gateway. */
    private static LinkProperties hotspotLink() {
        LinkProperties lp = new LinkProperties();
        try {
            Class<?> routeInfo = Class.forName("android.net.RouteInfo");
            Object route = routeInfo.getConstructor(InetAddress.class)
                    .newInstance(InetAddress.getByAddress(HOTSPOT_GATEWAY, new byte[]{(byte) 192, (byte) 168, 43, 1}));
            Method addRoute = LinkProperties.class.getMethod("addRoute", routeInfo);
            addRoute.invoke(lp, route);
            lp.setInterfaceName("wlan0");
        } catch (Exception e) {
            MigrationLog.logErrorTagged("WifiApHelper", "hotspot link: " + e);
        }
        return lp;
    }
}
