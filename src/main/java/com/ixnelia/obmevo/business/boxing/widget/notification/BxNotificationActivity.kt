/*
 * Resumes the app from a notification tap, then closes itself. On Android Q and later, onCreate
 * first tries bringAppToFront, which scans the running tasks and moves an existing app task to the
 * front. Below Q, or when no task qualifies, bringPage starts a new entry page instead. That page
 * is chosen by AppFlags.isSyncEnabled(). The activity keeps no state, and finish() runs on every
 * path.
 */
package com.ixnelia.obmevo.business.boxing.widget.notification

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.ixnelia.obmevo.business.boxing.app.AppFlags
import com.ixnelia.obmevo.business.boxing.widget.home.HomeActivity
import com.ixnelia.obmevo.business.boxing.widget.oldselect.OldPhoneTypeSelectActivity

class BxNotificationActivity : Activity() {

    /**
     * Walks the tasks in the order getRunningTasks returns them and moves the first eligible one
     * to the front, returning true. A task is skipped if its base activity belongs to another
     * package, has a taskAffinity containing "backup", or cannot be looked up. It is also skipped
     * if this activity is on top. A task whose baseActivity is null skips only the package and
     * affinity checks. If no task is eligible, it returns false.
     */
    private fun bringAppToFront(): Boolean {
        Log.i("mmmtest", "bringAppToFront")
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = am.getRunningTasks(Int.MAX_VALUE)
        for (task in runningTasks) {
            val baseActivity = task.baseActivity
            if (baseActivity != null) {
                if (baseActivity.packageName != packageName) {
                    Log.w("mmmtest", "skip with other package")
                    continue
                }
                try {
                    val info = packageManager.getActivityInfo(baseActivity, PackageManager.GET_META_DATA)
                    if (info.taskAffinity.contains("backup")) {
                        Log.w("mmmtest", "skip with backup")
                        continue
                    }
                } catch (e: Exception) {
                    Log.w("mmmtest", "skip with exception $e")
                    continue
                }
            }
            // Moving a task whose top activity is this trampoline would show nothing new, and that
            // activity is about to finish anyway.
            if (task.topActivity?.className == BxNotificationActivity::class.java.name) {
                Log.w("mmmtest", "skip with me")
                continue
            }
            Log.i("mmmtest", "moveTaskToFront")
            am.moveTaskToFront(task.taskId, ActivityManager.MOVE_TASK_WITH_HOME)
            return true
        }
        return false
    }

    /**
     * With sync enabled the target is OldPhoneTypeSelectActivity, otherwise HomeActivity. For
     * example, isSyncEnabled() == true sends the user to the old-phone selection page.
     */
    private fun bringPage() {
        val fromWizard = AppFlags.isSyncEnabled()
        Log.i("mmmtest", "bringPage fromWizard = ${fromWizard}")
        val intent = Intent(this, if (fromWizard) {
            OldPhoneTypeSelectActivity::class.java
        } else HomeActivity::class.java)
        Log.i("mmmtest", "back with $intent")
        // MAIN with LAUNCHER plus NEW_TASK and RESET_TASK_IF_NEEDED makes the start behave like a
        // launcher tap.
        intent.apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            action = Intent.ACTION_MAIN
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!bringAppToFront()) {
                Log.w("mmmtest", "bringAppToFront failed, try bringPage")
                bringPage()
            }
        } else {
            bringPage()
        }
        // Without this the trampoline would stay in the back stack above the page it just
        // surfaced.
        finish()
    }

}
