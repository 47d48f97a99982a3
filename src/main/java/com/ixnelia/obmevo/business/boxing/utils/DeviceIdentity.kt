package com.ixnelia.obmevo.business.boxing.utils

import android.os.Build
import com.ixnelia.obmevo.base.common.utils.SysUtils

/** What this phone tells the other one about itself: its brand and its system. */
object DeviceIdentity {
    fun deviceBrand(): String = Build.BRAND ?: ""

    fun osName(): String = if (SysUtils.isMeizu) "Flyme" else "Android"
}
