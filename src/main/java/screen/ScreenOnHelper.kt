package screen

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps a transfer screen lit, or lets the system turn it off again.
 */
object ScreenOnHelper {
    fun keepOn(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun clearScreenOn(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** The screen-off countdown ran out: the screen may go dark now. */
    fun clearScreen(activity: Activity) {
        clearScreenOn(activity)
    }
}
