package ui

import android.content.Context

object DensityUtils {
    /** dp to whole pixels at the screen's density, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Double): Int =
        (dp * context.resources.displayMetrics.density + 0.5).toInt()
}
