// Stand-in for the Meizu update component's download service (com.meizu.update.service, not served): fetches the
// new APK from the update URL into the cache and reports progress to the UpdateChecker listeners.
package com.meizu.update.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.update.UpdateInfo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import store.UpdateStore;
import updater.UpdateChecker;

public class MzUpdateComponentService extends Service {

    public static void startDownload(Context context, UpdateInfo info, Object extra) {
        final Context app = context.getApplicationContext();
        final String url = info.mUpdateUrl;
        UpdateStore.setLastDownloadUrl(app, url);
        new Thread(() -> {
            UpdateChecker.notifyState(4, true);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                int total = conn.getContentLength();
                try (InputStream in = conn.getInputStream();
                     FileOutputStream out = new FileOutputStream(UpdateStore.apkFile(app))) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) UpdateChecker.notifyProgress((int) (done * 100 / total));
                    }
                } finally {
                    conn.disconnect();
                }
                UpdateStore.setDownloadComplete(app, url);
                UpdateChecker.notifyState(5, false);
            } catch (Exception e) {
                UpdateChecker.notifyState(6, false);
            }
        }).start();
    }

    public static PendingIntent getDownloadIntent(Context context, UpdateInfo info) {
        Intent intent = new Intent(context, MzUpdateComponentService.class)
                .putExtra("url", info.mUpdateUrl).putExtra("version", info.mVersionName);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("url") != null) {
            UpdateInfo info = new UpdateInfo();
            info.mExistsUpdate = true;
            info.mUpdateUrl = intent.getStringExtra("url");
            info.mVersionName = intent.getStringExtra("version");
            startDownload(this, info, null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
