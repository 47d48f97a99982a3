/*
 * Batches received byte counts for one slice: each call adds to a pending counter, and once it
 * exceeds the manager's slice size, the batch is added to the manager's and received totals,
 * reported to the callback, and reset.
 */
package com.ixnelia.obmevo.components.transmgr

import session.TransferCallback
import kotlin.jvm.internal.Ref
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import protocol.TransferSlice

internal class ReceiveProgressListener(
    private val tempBytes: Ref.LongRef,
    private val manager : TransManager,
    private val recvBytes : Ref.LongRef,
    private val callback: TransferCallback<TransGroup<TransEntity>>,
    private val slice : TransferSlice
    ) : (Long) -> Unit {

    fun onBytesReceived(it: Long) {
        tempBytes.element += it
        // Strictly greater: with sliceSize 100, chunks of 60 and 50 report 110 together, then
        // restart from zero.
        if (tempBytes.element > manager.sliceSize) {
            manager.transferredBytes += tempBytes.element
            recvBytes.element += tempBytes.element
            manager.logVerbose("io received $it bytes,total:${recvBytes.element},progress:${manager.transferredBytes}")
            callback.readSliceBytes(slice, tempBytes.element)
            tempBytes.element = 0L
        }
    }

    override fun invoke(it: Long) {
        onBytesReceived(it)
    }
}
