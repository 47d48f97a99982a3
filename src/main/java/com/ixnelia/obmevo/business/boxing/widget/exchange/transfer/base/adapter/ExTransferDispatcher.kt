/*
 * Receives server transfer callbacks and replays each one on a task executor into a singly linked
 * chain of TransferInterceptors, starting at the chain's head. The chain is built by appending
 * through the same executor, so the links added in init are queued before any callback this
 * instance can post. Callbacks and observers registered here go straight to the
 * TransferStateAdapter, which init always appends as the last link.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import app.result.AppConfig2 as AppConfig
import app.result.ArchiveType
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts.DecodeInterceptor
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts.PartInterceptor
import executor.TaskExecutor
import executor.TimedTaskExecutor
import logging.BaseLogger
import protocol.HandShake
import protocol.TransferSlice
import transfer2.ServerTransListener

/**
 * 把传输回调交给执行器，再依次分发给拦截器链
 */
class ExTransferDispatcher(
    private val isSender: Boolean,
    private val adapter: TransferStateAdapter = TransferStateAdapter(isSender),
    private val executor: TaskExecutor = TimedTaskExecutor(-1L, "ExTransferDispatcher")
) : BaseLogger("BX-BOXING-EX"),
    ServerTransListener {

    // 首个链条处理器
    private var firstInterceptor: TransferInterceptor? = null

    // 尾巴处理器
    private var lastInterceptor: TransferInterceptor? = null

    /**
     * The chain order is [DecodeInterceptor] -> [PartInterceptor] -> adapter. Both extra links are
     * added only in debug mode, and the decoder only on the receiving side with TAR archives.
     * Outside debug mode the adapter is the only link.
     */
    init {
        if (AppConfig.debugMode) {
            if (!isSender && AppConfig.defaultArchiveType == ArchiveType.TAR_FILE) {
                setInterceptor(DecodeInterceptor(executor))
            }
            setInterceptor(PartInterceptor())
        }
        setInterceptor(adapter)
    }

    /**
     * Like every listener method here, this runs on the executor and hands the event only to the
     * head. Later links see it only if each interceptor passes it on. Before the chain has a head,
     * the event is dropped.
     */
    override fun onTransItemProceed(item: TransGroup<TransEntity>) {
        executor.execute {
            firstInterceptor?.onTransItemProceed(item)
        }
    }

    override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?, allFinished: Boolean?) {
        executor.execute {
            firstInterceptor?.onSliceProceed(slice, pendingCount, allFinished)
        }
    }

    override fun onTransItemFinished(item: TransGroup<TransEntity>) {
        executor.execute {
            firstInterceptor?.onTransItemFinished(item)
        }
    }

    override fun onProceedFinished() {
        executor.execute {
            firstInterceptor?.onProceedFinished()
        }
    }

    override fun onTransFinished() {
        executor.execute {
            firstInterceptor?.onTransFinished()
        }
    }

    override fun onTransItemChildProceed(child: TransEntity, groupId: Int) {
        executor.execute {
            firstInterceptor?.onTransItemChildProceed(child, groupId)
        }
    }

    override fun onTransItemChildFinished(child: TransEntity) {
        executor.execute {
            firstInterceptor?.onTransItemChildFinished(child)
        }
    }

    override fun onHandShake(handShake: HandShake) {
        executor.execute {
            firstInterceptor?.onHandShake(handShake)
        }
    }

    /**
     * Appends to the tail on the executor. The first call makes the interceptor both head and
     * tail, and later calls link it behind the old tail. Example: adding A, then B, then C gives
     * head A, links A->B->C and tail C.
     */
    fun setInterceptor(interceptor: TransferInterceptor) {
        executor.execute {
            if (lastInterceptor == null) {
                lastInterceptor = interceptor
                firstInterceptor = interceptor
            } else {
                lastInterceptor?.setInterceptor(interceptor)
                lastInterceptor = interceptor
            }
        }
    }

    override fun onError(code: Int, msg: String, errorReason: String) {
        executor.execute {
            firstInterceptor?.onError(code, msg, errorReason)
        }
    }

    override fun onTransferSummary(summary: TransferSummary?) {
        executor.execute {
            firstInterceptor?.onTransferSummary(summary)
        }
    }

    /**
     * Registered on the adapter directly, not through the executor.
     */
    fun addCallback(callback: TransferCallback) {
        adapter.addCallback(callback)
    }

    override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {
        executor.execute {
            firstInterceptor?.onSliceTransferred(slice, proceed)
        }
    }

    /**
     * Takes the same direct path as addCallback.
     */
    fun addJoiner(joiner: TransferObserver) {
        adapter.addJoiner(joiner)
    }

    override fun onStart() {
        executor.execute {
            firstInterceptor?.onStart()
        }
    }

    fun release() {
        executor.release()
        adapter.release()
    }
}
