/*
 * Watches the launcher directory and, on the second completed write to a file ending in
 * launcher.db, stops watching, backs the database up to backupPath and invokes the callback.
 * onEvent runs on the FileObserver's event thread, so the backup and the callback run there too.
 */
package app.launcher.backup

import android.os.FileObserver
import com.ixnelia.obmevo.base.logger.core.Logger
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class LauncherDbObserver(
    private val launcherPath: String,
    private val backupPath: String,
    private val callback: () -> Unit,
) : FileObserver(launcherPath) {

    companion object {
        private const val TAG = "LauncherDBObserver"
    }

    private val eventCount = AtomicInteger(0)

    fun openDatabase(path: String) {
        // path is relative to the watched directory, so it is joined back onto launcherPath.
        val dbPath = launcherPath + File.separator + path
        val db = File(dbPath)
        Logger.d("BX-MIGRATION", TAG, "openDatabase, db=${db.absolutePath}, length=${db.length()}B")
        if (!db.exists()) {
            Logger.e("BX-MIGRATION", TAG, "db is not exists")
            return
        }
        LauncherDbBackup.backupDatabase(db, backupPath)
        Logger.d("BX-MIGRATION", TAG, "openDatabase, backupLauncherDB success")
    }

    override fun onEvent(event: Int, path: String?) {
        // Masking with ALL_EVENTS strips flag bits, so the comparison with CLOSE_WRITE sees only
        // the event type.
        val newEvent = event and FileObserver.ALL_EVENTS
        Logger.d("BX-MIGRATION", TAG, "event : $newEvent, path : $path")
        if (newEvent == FileObserver.CLOSE_WRITE && !path.isNullOrEmpty() && path.endsWith("launcher.db")) {

            // only the second matching close event triggers the backup
           eventCount.getAndIncrement()
            if (eventCount.get() == 2){
                this.stopWatching()
                openDatabase(path)
                callback()
            }

        }
    }


}
