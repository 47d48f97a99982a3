/*
 * Callback contract for app-data collection: receives each collected transfer group and a progress
 * value.
 */
package com.ixnelia.obmevo.migration.appData

import app.transfer.group.TransGroup
import com.ixnelia.obmevo.migration.base.FileBean

interface AppDataProgressCallback {
    fun onGroupCollected(group: TransGroup<FileBean>) {}

    /**
     * 当前收集进度
     */
    fun onProgress(progress: Int) {}
}
