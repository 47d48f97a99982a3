/*
 * Extends Callback with transfer events: finish, cancel, child and item additions or removals, the
 * handshake overview, slice progress, and readSliceBytes returning a slice's bytes.
 */
package session

import app.transfer.group.TransEntity
import protocol.HandShake
import protocol.TransferSlice

interface TransferCallback<T> : Callback<T> {
    fun onFinish()
    fun onCancel()
    fun onChildAdded(child: TransEntity, groupId: Int)
    fun onChildRemoved(child: TransEntity)
    fun onOverview(overview: HandShake)
    fun readSliceBytes(slice: TransferSlice, proceed: Long): ByteArray
    fun onItemAdded(item: T)
    fun onSliceProceed(slice: TransferSlice, pendingCount: Int? = null)
    fun onItemRemoved(item: T)
}
