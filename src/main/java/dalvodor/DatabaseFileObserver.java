/*
 * Watches a directory for a file ending in launcher.db that has been closed after writing. On that
 * event it stops watching and posts work to the handler: write a JSON backup of the database to
 * dbName, pass dbName to ActionManager.sendFilePath, then delete the database file.
 */
package dalvodor;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;

import action.ActionManager;

public class DatabaseFileObserver extends FileObserver {


    public String dbName;
    public String basePath;
    public Handler handler;
    public Context context;

    public DatabaseFileObserver(Context ctx, String path, String dbName, Handler handler) {
        super(path);
        this.context = ctx;
        this.basePath = path;
        this.dbName = dbName;
        this.handler = handler;
    }

    public void onEvent(int event, String path) {
        MigrationLog.logDebugTagged("LauncherFileObserver", "event : " + event + ", path : " + path);
        if(event == FileObserver.CLOSE_WRITE){
            if(!TextUtils.isEmpty(path) && path.endsWith("launcher.db")){
                // Stopping before handling means later writes in the directory start no second
                // backup.
                stopWatching();
                handleDatabaseFile(path);
            }
        }
    }

    public final void handleDatabaseFile(String dbFileName) {
        MigrationLog.logDebugTagged("LauncherFileObserver","openDatabase " );
        // The event path is relative to the watched directory, so it is joined to basePath.
        File file = new File(basePath + File.separator + dbFileName);
        if(!file.exists()){
            MigrationLog.logErrorTagged("LauncherFileObserver","path is not exists");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // dbName serves as the JSON output path, and the database file is deleted only
                // after the backup and the send have run.
                DalvoDorHelper.getInstance().backupDatabase(file, dbName);
                ActionManager.getInstance(context).sendFilePath(dbName);
                FileUtils2.deleteFileIfExists(file.getAbsolutePath());
            }
        });
    }
}
