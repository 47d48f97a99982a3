// Stand-in for the Meizu update component's UpdateChecker (renamed package updater, not served): asks the update
// server (system property "bx.update.url", a local server here) whether a newer version exists.
package updater;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.meizu.update.UpdateInfo;
import com.meizu.update.service.MzUpdateComponentService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import store.UpdateInfoProvider;

public class UpdateChecker {
    private static final List<StateListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static String serverUrl() {
        return System.getProperty("bx.update.url", "http://127.0.0.1:8735/update");
    }

    public static void registerListener(Context context, StateListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregisterListener(Context context, StateListener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyState(int state, boolean flag) {
        for (StateListener l : LISTENERS) l.onUpdateStateChanged(state, flag);
    }

    public static void notifyProgress(int progress) {
        for (StateListener l : LISTENERS) l.onDownloadProgress(progress);
    }

    /** Runs the check on a worker thread; the callback is called on that thread. */
    public static void checkUpdate(Context context, UpdateCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            notifyState(1, false);
            UpdateInfo info = new UpdateInfo();
            int code;
            try {
                PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                URL url = new URL(serverUrl() + "?package=" + app.getPackageName() + "&versionCode=" + pi.versionCode);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    info.mExistsUpdate = json.optBoolean("existsUpdate");
                    info.mVersionName = json.optString("versionName");
                    info.mUpdateUrl = json.optString("updateUrl");
                } finally {
                    conn.disconnect();
                }
                code = 0;
                if (info.mExistsUpdate) UpdateInfoProvider.saveUpdateInfo(app, info);
                notifyState(info.mExistsUpdate ? 3 : 2, info.mExistsUpdate);
            } catch (Exception e) {
                code = -1;
                notifyState(0, false);
            }
            if (callback != null) callback.onCheckResult(code, info);
        }).start();
    }

    /** Offers the found version; "download now" starts the download. */
    public static void showUpdateInfo(Activity activity, UpdateInfo info) {
        if (activity.isFinishing()) return;
        new flyme.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(activity.getString(com.meizu.update.component.R.string.mzuc_manual_found_new_version))
                .setMessage(info.mVersionName)
                .setNegativeButton(com.meizu.update.component.R.string.mzuc_download_later, null)
                .setPositiveButton(com.meizu.update.component.R.string.mzuc_download_now,
                        (d, w) -> MzUpdateComponentService.startDownload(activity, info, null))
                .create().show();
    }
}
