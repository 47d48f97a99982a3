/*
 * Observes a sender transfer as a TransferObserver and keeps a volatile lastMessage string. Slice
 * and finish events are passed to the interface's default handling first.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import boxing.progress.ExProcess
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferObserver
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import protocol.TransferSlice
import logging.BaseLogger

class ExSenderCallback : BaseLogger("BX-BOXING-EX"), TransferObserver {

    /**
     * Volatile so a write from one thread is visible to the callback threads.
     */
    @Volatile
    var lastMessage = ""

    override fun onTransferEnd() {

    }

    override fun onSummaryReady(exProcess: ExProcess, summary: TransferSummary) {
        if (lastMessage.isBlank()) {

        }
    }

    override fun onSliceProcessed(exProcess: ExProcess, slice: TransferSlice, tarProcessed: Long) {
        super.onSliceProcessed(exProcess, slice, tarProcessed)
        if (lastMessage.isBlank()) {

        }
    }

    override fun onTransferFinished() {
        super.onTransferFinished()
        if (lastMessage.isBlank()) {

        }
    }

}
