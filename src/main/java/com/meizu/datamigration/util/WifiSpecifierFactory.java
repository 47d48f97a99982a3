/*
 * Returns a new WifiNetworkSpecifier.Builder on each call, for callers to configure and build.
 */
package com.meizu.datamigration.util;

import android.net.wifi.WifiNetworkSpecifier;

public final class WifiSpecifierFactory {
    public static WifiNetworkSpecifier.Builder newWifiSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
