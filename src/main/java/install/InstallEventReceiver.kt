/*
 * Receives installer broadcasts and routes each one to the callback registered under the id extra,
 * then removes that id so a callback gets at most one result.
 */
package install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        val id = intent.getIntExtra("com.ixnelia.obmevo.installer.InstallEventReceiver.EXTRA_ID", Int.MIN_VALUE)
        // A missing id extra yields Int.MIN_VALUE, and such intents are ignored.
        if (id != Int.MIN_VALUE) {
            InstallCallbacks.getCallbacks()[id]?.let {
                InstallCallbacks.notifyResult(it, intent)
            }
            InstallCallbacks.getCallbacks().remove(id)
        }
    }
}
