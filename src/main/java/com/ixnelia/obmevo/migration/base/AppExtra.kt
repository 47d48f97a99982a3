/*
 * Serializable holder of one app's size figures, clone flags and split APK paths.
 */
package com.ixnelia.obmevo.migration.base

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AppExtra() : Serializable {
    var enableClone = false
    var withClone = false
    var codeSize = 0L
    var dataDataSize = 0L
    var cloneDataSize = 0L
    var masterDataSize = 0L
    var splitApkList: Array<String>? = null

    /**
     * Clone data counts only when withClone is set, so master 100 and clone 40 give 140 with it
     * and 100 without; codeSize and dataDataSize are not added.
     */
    fun getTotalDataSize() = masterDataSize + (if (withClone) cloneDataSize else 0L)
}
