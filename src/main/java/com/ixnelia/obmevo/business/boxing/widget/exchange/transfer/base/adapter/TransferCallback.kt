/*
 * No-op default hooks for transfer lifecycle and progress; ExTransferDispatcher.addCallback hands
 * them to its TransferStateAdapter.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import boxing.progress.ExProcess

interface TransferCallback {
    fun onProcessedFinished() {}

    fun onRelease() {}

    fun onTransferFailure() {}

    fun onTransferSuccess() {}

    fun onTransferPrepared(process: ExProcess) {}

    fun onTransferProgress(process: ExProcess) {}
}
