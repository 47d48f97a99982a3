/*
 * Batches sent byte counts: each call adds to a pending counter, and once it exceeds the manager's
 * slice size, the batch is added to the manager's and sent totals, reported to the callback, and
 * reset.
 */
package com.ixnelia.obmevo.components.transmgr

import session.TransferCallback
import kotlin.jvm.internal.Ref
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import protocol.TransferSlice

internal class SendProgressListener(
    private val tempBytes: Ref.LongRef,
    private val manager : TransManager,
    private val sendBytes: Ref.LongRef,
    private val callback : TransferCallback<TransGroup<TransEntity>>,
    private val nextSlice : Ref.ObjectRef<TransferSlice>
    ) : (Long) -> Unit {

    fun onBytesSent(it: Long) {
        tempBytes.element += it
        if (tempBytes.element > manager.sliceSize) {
            manager.transferredBytes += tempBytes.element
            sendBytes.element += tempBytes.element
            // The slice reference is read at report time, so whichever slice was set last is
            // credited.
            callback.readSliceBytes(nextSlice.element,tempBytes.element)
            manager.logVerbose("io stream write $it size,total:${sendBytes.element}，progress:${manager.transferredBytes}")
            tempBytes.element = 0L
        }
    }

    override fun invoke(it: Long) {
        onBytesSent(it)
    }
}
