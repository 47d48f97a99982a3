// Stand-in for the Meizu update component's store of the last found update (renamed package store, not served).
package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.update.UpdateInfo;

public class UpdateInfoProvider {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mz_update", Context.MODE_PRIVATE);
    }

    public static void saveUpdateInfo(Context context, UpdateInfo info) {
        prefs(context).edit().putString("version", info.mVersionName).putString("url", info.mUpdateUrl).apply();
    }

    /** The last found update, or null when none was found. */
    public static UpdateInfo getUpdateInfo(Context context) {
        String url = prefs(context).getString("url", null);
        if (url == null) return null;
        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = true;
        info.mUpdateUrl = url;
        info.mVersionName = prefs(context).getString("version", "");
        return info;
    }
}
