// Stand-in for the Meizu update component's helpers (renamed package id, not served): network state, version name.
package id;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class PreferenceUtils {
    private static NetworkCapabilities caps(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities c = caps(context);
        return c != null && c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The Flyme dialog theme is not available; the plain builder is used. */
    public static boolean useAlertDialogTheme() {
        return false;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
