/*
 * Gates a click callback so taps on a View run it at most once per interval.
 */
package com.ixnelia.obmevo.common.widget.base

import android.os.SystemClock
import android.util.Log
import android.view.View

/**
 * Click listener that ignores clicks arriving within [intervalMillis] of the last accepted one.
 */
class ThrottleClickListener(
    private val intervalMillis: Int = 400,
    private val innerClick: () -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Only accepted clicks reset the timer. With 400 ms, clicks at 1000, 1300 and 1400 run the
        // callback at 1000 and 1400.
        if (elapsedRealtime - lastClickTime >= intervalMillis) {
            lastClickTime = elapsedRealtime
            innerClick()
        } else {
            Log.i("dullClick", "intercept fast click")
        }
    }
}
