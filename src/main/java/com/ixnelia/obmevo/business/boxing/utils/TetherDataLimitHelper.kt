package com.ixnelia.obmevo.business.boxing.utils

import android.content.ContentResolver
import android.provider.Settings

/** Whether the hotspot has a mobile data limit set (Flyme keeps it in the global settings). */
object TetherDataLimitHelper {
    private const val KEY_TETHER_DATA_LIMIT = "tether_data_limit"

    fun isNoDataLimit(resolver: ContentResolver): Boolean =
        Settings.Global.getLong(resolver, KEY_TETHER_DATA_LIMIT, 0L) <= 0L
}
