/*
 * Tracks slice directories per package in a ConcurrentHashMap of SliceDirMap, so totals and the
 * limit check cover all packages. A package must be registered with addPackage first, or
 * putSliceDir stores nothing for it.
 */
package com.ixnelia.obmevo.migration.appData.split.model

import app.result.StorageConfig
import java.util.concurrent.ConcurrentHashMap

class SliceRegistry {

    private val sliceMaps =
        ConcurrentHashMap<String, SliceDirMap>()

    fun addPackage(packageName: String) {
        // Registering the same package again replaces its map and discards the earlier entries.
        sliceMaps[packageName] = SliceDirMap(
            LinkedHashMap()
        )
    }

    fun putSliceDir(
        packageName: String,
        sliceId: Int,
        sliceDir: String,
    ) {
        sliceMaps[packageName]?.putSliceDir(
            sliceId,
            sliceDir
        )
    }

    fun getSliceDir(
        packageName: String,
        sliceId: Int
    ): String? {
        return sliceMaps[packageName]?.getSliceDir(sliceId)
    }

    fun hasNoSlices(): Boolean {
        return totalSliceCount() == 0
    }

    fun isOverLimit(): Boolean {
        // True once the total exceeds chunkSize; with a chunkSize of 4 it becomes true at the
        // fifth slice.
        return totalSliceCount() >= StorageConfig.chunkSize + 1
    }

    fun dumpNonEmpty(): String {
        return sliceMaps.filterValues { !it.isEmpty() }.toString()
    }

    fun removeSlice(packageName: String, sliceId: Int) {
        sliceMaps[packageName]?.removeSlice(sliceId)
    }

    fun totalSliceCount(): Int {
        return sliceMaps.values.sumOf {
            it.sliceCount()
        }
    }
}
