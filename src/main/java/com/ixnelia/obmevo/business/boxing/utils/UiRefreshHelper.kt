package com.ixnelia.obmevo.business.boxing.utils

import android.app.Activity
import android.content.res.Configuration

/** Remembers the screen's day/night mode and recreates the screen when the mode changes. */
class UiRefreshHelper {
    private var uiMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    fun updateUiMode(config: Configuration?) {
        config?.let { uiMode = it.uiMode and Configuration.UI_MODE_NIGHT_MASK }
    }

    fun refreshUiMode(activity: Activity, newConfig: Configuration) {
        val mode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (mode != uiMode) {
            uiMode = mode
            activity.recreate()
        }
    }
}
