/*
 * Pairs a disk buffer with its current slice; clear resets both together.
 */
package token

import com.ixnelia.obmevo.components.transfer.buffer.DiskBuffer
import protocol.TransferSlice

data class SliceDiskBuffer(val buffer: DiskBuffer, var slice: TransferSlice?) {

    fun clear() {
        slice = null
        buffer.clear()
    }
}
