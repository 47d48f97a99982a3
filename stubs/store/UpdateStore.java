// Stand-in for the Meizu update component's download record (renamed package store, not served).
package store;

import android.content.Context;

import java.io.File;

public class UpdateStore {
    public static String getLastDownloadUrl(Context context) {
        return UpdateInfoProvider.prefs(context).getString("download_url", "");
    }

    public static void setLastDownloadUrl(Context context, String url) {
        UpdateInfoProvider.prefs(context).edit().putString("download_url", url).apply();
    }

    public static File apkFile(Context context) {
        return new File(context.getCacheDir(), "update.apk");
    }

    public static boolean isDownloadComplete(Context context, String url) {
        return url.equals(UpdateInfoProvider.prefs(context).getString("complete_url", null)) && apkFile(context).exists();
    }

    public static void setDownloadComplete(Context context, String url) {
        UpdateInfoProvider.prefs(context).edit().putString("complete_url", url).apply();
    }

    public static void clear(Context context) {
        UpdateInfoProvider.prefs(context).edit().clear().apply();
        apkFile(context).delete();
    }
}
