/*
 * Observer hooks for transfer start, groups, handshake, slice progress, summary, errors and end;
 * ExTransferDispatcher.addJoiner passes them to its TransferStateAdapter.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import boxing.progress.ExProcess
import protocol.HandShake
import protocol.TransferSlice

interface TransferObserver {
    fun onTransferFinished() {}

    fun onPartGroupAvailable(item: TransGroup<TransEntity>) {}

    fun onGroupAvailable(item: TransGroup<TransEntity>) {}

    /**
     * The only member without a default body, so every implementer must provide it.
     */
    fun onTransferEnd()

    fun onSummaryReady(exProcess: ExProcess, summary: TransferSummary) {}

    /**
     * 握手
     */
    fun onHandShakeProcess(exProcess: ExProcess, handShake: HandShake) {}

    /**
     * 错误码
     */
    fun onErrorCode(code: Int) {}

    /**
     * 传输进度
     */
    fun onSliceProcessed(exProcess: ExProcess, slice: TransferSlice, tarProcessed: Long) {}

    fun onTransferStart() {}
}
