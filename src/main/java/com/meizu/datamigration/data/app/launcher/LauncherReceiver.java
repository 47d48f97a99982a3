/*
 * Drives a launcher layout restore through two broadcasts, with mFilePath shared between them. On
 * the desktop-complete action it chooses the backup JSON path and broadcasts a local-restore
 * request that carries the path as restorepath. The path is either the one given to the
 * constructor or launcher_backup.json in the Downloads folder of primary storage. On the
 * restore-finished action it deletes that file and unregisters itself, so the receiver must have
 * been registered on a context.
 */
package com.meizu.datamigration.data.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;

public class LauncherReceiver extends BroadcastReceiver {
    public String mFilePath;

    public LauncherReceiver() {
    }

    public LauncherReceiver(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("com.meizu.setup.intent.desktop.complete".equals(action)) {
            MigrationLog.logDebugTagged("LauncherReceiver", " action " + action + " mFilePath " + mFilePath);
            if (TextUtils.isEmpty(mFilePath)) {
                mFilePath = String.valueOf(EnvironmentUtil2.getPrimaryStorageDirectory(context)) + File.separator + Environment.DIRECTORY_DOWNLOADS
                        + File.separator + "launcher_backup.json";
                MigrationLog.logDebugTagged("LauncherReceiver", " set default file path to " + mFilePath);
            }
            if (TextUtils.isEmpty(mFilePath)) {
                return;
            }
            Intent localRestoreIntent = new Intent("com.meizu.flyme.local.restore");
            localRestoreIntent.putExtra("restorepath", mFilePath);
            context.sendBroadcast(localRestoreIntent);
        } else if ("com.meizu.flyme.local.restore.finished".equals(action)) {
            MigrationLog.logDebugTagged("LauncherReceiver", " action " + action + " mFilePath " + mFilePath);
            // The path chosen in the desktop-complete step is reused here, so the file deleted is
            // the same one named in the restore request.
            File launcherJsonFile = new File(mFilePath);
            if (launcherJsonFile.exists()) {
                launcherJsonFile.delete();
            }
            context.unregisterReceiver(this);
        }
    }
}
