/*
 * Holds one package's slice directories keyed by slice index and writes straight into the map it
 * is given. Equality and hash follow the map's contents, while toString shows only the indices.
 */
package com.ixnelia.obmevo.migration.appData.split.model

class SliceDirMap(
    // k: index of slice
    // v: slice dir path
    val sliceDirs: MutableMap<Int, String>
) {

    fun putSliceDir(sliceId: Int, dir: String) {
        sliceDirs[sliceId] = dir
    }

    fun getSliceDir(sliceId: Int): String? {
        return sliceDirs.entries.find { it.key == sliceId }?.value
    }

    fun isEmpty() = sliceDirs.isEmpty()

    fun removeSlice(sliceId: Int) {
        sliceDirs.remove(sliceId)
    }

    fun sliceCount(): Int {
        return sliceDirs.size
    }

    override fun toString(): String {
        return "${sliceDirs.keys}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SliceDirMap) return false
        if (sliceDirs != other.sliceDirs) return false
        return true
    }

    override fun hashCode(): Int {
        return sliceDirs.hashCode()
    }
}
