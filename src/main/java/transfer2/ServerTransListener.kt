/*
 * Defines the callbacks a server transfer reports to: start, handshake, progress per group and per
 * child, slice progress, completion and errors. onTransferSummary, onTransFinished and
 * onProceedFinished have empty defaults, so an implementer only has to override the rest.
 */
package transfer2

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import protocol.HandShake
import protocol.TransferSlice

interface ServerTransListener {
    fun onStart()
    fun onHandShake(handShake: HandShake)
    fun onTransItemFinished(item: TransGroup<TransEntity>)
    fun onTransferSummary(summary: TransferSummary?){}
    fun onTransFinished(){}
    fun onProceedFinished(){}
    fun onTransItemProceed(item: TransGroup<TransEntity>)
    fun onTransItemChildProceed(child: TransEntity, groupId: Int)
    fun onTransItemChildFinished(child: TransEntity)
    fun onSliceTransferred(slice: TransferSlice, proceed: Long)
    fun onSliceProceed(slice: TransferSlice, pendingCount: Int? = null, allFinished: Boolean? = false)

    fun onError(code: Int, msg: String, errorReason: String = "")
}
