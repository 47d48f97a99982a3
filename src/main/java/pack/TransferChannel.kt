/*
 * Declares a transfer channel: startTransfer opens a transfer between two devices and returns its
 * HandShake, and SliceListener receives per-slice events, where start and completion must be
 * handled while failure and redirect default to no-ops.
 */
package pack

import protocol.FileSegment
import protocol.HandShake
import protocol.TransferSlice

interface TransferChannel<I> {
    interface SliceListener {
        fun onSliceStart(slice: TransferSlice)
        fun onSliceComplete(slice: TransferSlice)
        fun onSliceFailed(segment: FileSegment, slice: TransferSlice, exception: Exception) {}
        fun onSliceRedirected(
            segment: FileSegment,
            slice: TransferSlice,
            redirect: String?,
        ) {
        }
    }

    fun startTransfer(
        deviceIdFrom: String?,
        deviceIdTo: String?,
        transId: Int,
        lastFlag: Boolean?,
    ): HandShake
}
