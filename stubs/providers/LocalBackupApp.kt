// Stand-in for another app's local backup endpoint (the Flyme launcher, the Flyme account app, the email app):
// it answers the app's backup broadcast by writing its data file and its restore broadcast by taking that file's data in.
package providers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.io.File

/**
 * One app's side of the local backup broadcasts. [data] is what the app holds (a launcher layout,
 * a signed-in account); a backup writes it to [fileName] under the "backuppath" folder and
 * announces [backupFinished], a restore reads it back from "restorepath" (the file itself when
 * [restorePathIsFile], else a folder holding [fileName]) and announces [restoreFinished].
 */
class LocalBackupApp(
    private val backupAction: String,
    private val backupFinished: String,
    private val restoreAction: String,
    private val restoreFinished: String,
    private val fileName: String,
    private val restorePathIsFile: Boolean = false,
) : BroadcastReceiver() {
    @Volatile
    var data: String? = null

    val filter: IntentFilter
        get() = IntentFilter(backupAction).apply { addAction(restoreAction) }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            backupAction -> {
                val folder = intent.getStringExtra("backuppath") ?: return
                File(folder, fileName).apply { parentFile?.mkdirs() }.writeText(data.orEmpty())
                context.sendBroadcast(Intent(backupFinished))
            }

            restoreAction -> {
                val path = intent.getStringExtra("restorepath") ?: return
                val file = if (restorePathIsFile) File(path) else File(path, fileName)
                if (file.isFile) data = file.readText()
                context.sendBroadcast(Intent(restoreFinished))
            }
        }
    }
}
