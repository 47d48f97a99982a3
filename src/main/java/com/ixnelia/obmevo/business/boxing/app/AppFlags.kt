/*
 * Holds process-wide boolean feature switches that are read through getters; only the sync switch
 * has a setter, which BxConfigManager.init calls at startup.
 */
package com.ixnelia.obmevo.business.boxing.app

object AppFlags {

    /** 初始化时按设备是否处于开机向导设置 **/
    private var syncEnabled = false

    private var cloneEnabled = false

    private var defaultEnabled = true

    fun isCloneEnabled() = cloneEnabled

    fun isSyncEnabled() = syncEnabled

    fun isDefaultEnabled() = defaultEnabled

    fun setSyncEnabled(enabled: Boolean) {
        syncEnabled = enabled
    }
}
