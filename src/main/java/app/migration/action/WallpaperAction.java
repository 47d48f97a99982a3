/*
 * Saves the home screen and lock screen wallpapers as two image files under this action's data
 * directory, sends that directory to the peer, and on the receiving side sets both wallpapers from
 * the received files. runTask has two phases: the first call saves the bitmaps and marks the
 * action ready, and later calls send the directory only if both files exist. handleTask restores
 * each wallpaper on its own, writes a global settings flag while a migration session is active,
 * and reports completion through the inherited callback.
 */
package app.migration.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.WallpaperUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class WallpaperAction extends BaseMailAction {
    private static final String TAG = "WallpaperAction";
    /**
     * Fixed backup file names inside dataRoot; handleTask looks for the same names in the received
     * directory.
     */
    public String launcherWallpaperPath;
    public String lockWallpaperPath;
    public WallpaperUtil wallpaperHelper;

    public WallpaperAction(Context context, WeakReference<Handler> handler) {
        super(context, handler);
        dataRoot = dataRoot + File.separator + "Wallpaper";
        launcherWallpaperPath = dataRoot + File.separator + "LauncherWallpaper.png.backup";
        lockWallpaperPath = dataRoot + File.separator + "LockWallpaper.png.backup";
        actionType = 67849;
        ready = false;
        // Unlike its parent, this action starts not skipped.
        skipped = false;
        sortOrder = R.drawable.action_settings;
        name = context.getString(R.string.action_name_wallpaper);
        nameResId = R.string.action_name_wallpaper;
        wallpaperHelper = new WallpaperUtil(context);
    }

    @Override
    public boolean runTask() {
        if (ready) {
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged(TAG, " batch is add to wlanclientsession, so pass");
                return true;
            }
            if (cancelFlag.get()) {
                return true;
            }
            File launcherWallpaper = new File(launcherWallpaperPath);
            File lockWallpaper = new File(lockWallpaperPath);
            // Both files are required; if either is missing, nothing is sent and only a log line
            // records it.
            if (launcherWallpaper.exists() && lockWallpaper.exists()) {
                totalSize = FileUtils2.getPathSize(dataRoot);
                // Relative destination on the peer; handleTask on the receiving side rebuilds the
                // same path under rootPath.
                String senderPath = "/Download/DataMigration"
                        + File.separator + "Wallpaper";
                sendCommand(dataRoot, senderPath, 67849);
            } else {
                MigrationLog.logDebugTagged(TAG, "file is not exists");
            }
        } else {
            // A failure to create the directory is only logged, and the saves below are still
            // attempted.
            try {
                createDir(dataRoot);
            } catch (IOException e){
                MigrationLog.logErrorTaggedWithException(TAG, "Failed to back up wallpaper",e);
            }
            Bitmap wallpaperBitmap = wallpaperHelper.getWallpaperBitmap();
            Bitmap lockWallpaperBitmap = wallpaperHelper.getLockWallpaperBitmap();
            wallpaperHelper.saveBitmap(wallpaperBitmap, launcherWallpaperPath);
            wallpaperHelper.saveBitmap(lockWallpaperBitmap, lockWallpaperPath);
            totalSize = FileUtils2.getPathSize(dataRoot);
            // ready becomes true even if a save failed, so the next call enters the send branch,
            // which then checks that the files exist.
            ready = true;
        }
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo info) {
        String settingsPath = rootPath + "/Download/DataMigration"
                + File.separator + "Wallpaper";
        MigrationLog.logDebugTagged(TAG,
                "startRecoverImpl input method settings: " + settingsPath);
        // Each wallpaper is restored in its own try block, so a failure on one does not stop the
        // other.
        try {
            File file = new File(settingsPath + File.separator + "LauncherWallpaper.png.backup");
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                wallpaperHelper.setBitmap(bitmap);
                wallpaperHelper.setLauncherWallpaper(context, file);
            } else {
                MigrationLog.logDebugTagged(TAG, "launcher wallpaper is not exists");
            }
        }
        catch (Exception e) {
            MigrationLog.logErrorTaggedWithException(TAG, "set launcher wallpaper : ", e);
        }
        try {
            File file = new File(settingsPath + File.separator + "LockWallpaper.png.backup");
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                wallpaperHelper.setLockWallpaperBitmap(bitmap);
                wallpaperHelper.setLockWallpaper(context, file);
            } else {
                MigrationLog.logDebugTagged(TAG, "lock wallpaper is not exists");
            }
        }
        catch (Exception e) {
            MigrationLog.logErrorTaggedWithException(TAG, "set lock wallpaper : ", e);
        }
        // The global flag is written only while a migration session is active.
        if (MigrationSession.getInstance(context).isSessionActive()) {
            MigrationLog.logDebugTagged(TAG, " put to 1 : is_need_pass_int_theme");
            Settings.Global.putInt(context.getContentResolver(), "is_need_pass_int_theme", 1);
        }
        // Always reports success, because the failures above are only logged; the parent's
        // callback then counts one more finished child.
        callback.onFinished(actionType, true);
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 e) { return false; }

    @Override
    public void stopAction() { }

}
