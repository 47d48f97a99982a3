/*
 * Rejects preference clicks that come within intervalTime milliseconds of the last accepted one by
 * returning false; an accepted click records its time first and then returns innerClick's result.
 */
package com.ixnelia.obmevo.common.widget.base

import android.os.SystemClock
import android.preference.Preference

class ClickThrottleListener(
    private val intervalTime: Int = 400,
    val innerClick: () -> Boolean
) : Preference.OnPreferenceClickListener {

    private var lastClickTime = 0L

    override fun onPreferenceClick(preference: Preference?): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= intervalTime) {
            lastClickTime = now
            return innerClick()
        }
        return false
    }
}
