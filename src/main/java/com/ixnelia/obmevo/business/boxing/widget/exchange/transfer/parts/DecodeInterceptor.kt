/*
 * Unpacks the tar entries of part groups on a background executor and then forwards each group
 * down the chain. It holds back the finish signal until every pending decode has been forwarded.
 * Groups that are not parts pass straight through without decoding.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.ForwardingTransferAdapter
import executor.TaskExecutor
import executor.TimedTaskExecutor

class DecodeInterceptor(dispatcherExecutor: TaskExecutor) : ForwardingTransferAdapter() {
    private val dispatcher = dispatcherExecutor

    private var pendingCount = 0
    private var finished = false
    private val decodeExecutor = TimedTaskExecutor(tag = "DecodeInterceptor")

    override fun onTransItemProceed(item: TransGroup<TransEntity>) {
        if (!PartsManager.isValid(item)) {
            nextInterceptor?.onTransItemProceed(item)
            return
        }
        // The counter rises before the task is queued, so a finish that arrives meanwhile still
        // sees this group as pending.
        pendingCount++
        decodeExecutor.execute {
            // A failed decode is only logged, and the group is forwarded anyway.
            kotlin.runCatching {
                decodeGroup(item)
            }.onFailure {
                this.logInfo("decode group error: ${item.name}")
                it.printStackTrace()
            }
            dispatcher.execute {
                pendingCount--
                nextInterceptor?.onTransItemProceed(item)
                // If the finish signal arrived while decodes were still outstanding, the last one
                // to complete sends it again; with two pending, the second to finish triggers it.
                if (pendingCount <= 0 && finished) {
                    onProceedFinished()
                }
            }
        }
    }

    override fun onProceedFinished() {
        finished = true
        if (pendingCount <= 0) {
            super.onProceedFinished()
        } else {
            this.logWarn("onProceedFinished, left decode count=$pendingCount")
        }
    }

    private fun decodeGroup(group: TransGroup<TransEntity>) {
        group.entries.forEach {
            if (BxTar.isTar(it.name)) {
                this.logInfo("decode group(${it.name}) ${it.data.name()}  ${it.suggestSaveDir}")
                // The path is joined without a separator, so a directory a/ and the name x.tar
                // give a/x.tar.
                val endFile = "${it.suggestSaveDir}${it.name}"
                BxTar.decompressFromFile(endFile, it.suggestSaveDir, true)
            }
        }
        this.logInfo("decode group ${group.name}")
    }
}
