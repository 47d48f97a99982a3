/*
 * Base interceptor whose default handlers pass each listener event unchanged to its successor. A
 * subclass overrides only the events it alters and calls super or nextInterceptor to keep the
 * chain going. At the tail, with no successor set, a forwarded event stops silently.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import logging.BaseLogger
import protocol.HandShake
import protocol.TransferSlice

/**
 * 拦截器基类，默认把各个传输回调转发给下一个拦截器
 */
abstract class ForwardingTransferAdapter :
    BaseLogger("BX-BOXING-EX-IT"),
    TransferInterceptor {
    /**
     * Single successor, set by setInterceptor and read through nextInterceptor.
     */
    private var next: TransferInterceptor? = null

    /**
     * Open so that a subclass can route events to a successor other than the one stored in next.
     */
    open val nextInterceptor: TransferInterceptor?
        get() = next

    override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?, allFinished: Boolean?) {
        nextInterceptor?.onSliceProceed(slice, pendingCount, allFinished)
    }

    override fun onTransItemFinished(item: TransGroup<TransEntity>) {
        nextInterceptor?.onTransItemFinished(item)
    }

    override fun onProceedFinished() {
        nextInterceptor?.onProceedFinished()
    }

    override fun onTransFinished() {
        nextInterceptor?.onTransFinished()
    }

    override fun onTransItemChildProceed(child: TransEntity, groupId: Int) {
        nextInterceptor?.onTransItemChildProceed(child, groupId)
    }

    override fun onTransItemChildFinished(child: TransEntity) {
        nextInterceptor?.onTransItemChildFinished(child)
    }

    override fun onHandShake(handShake: HandShake) {
        nextInterceptor?.onHandShake(handShake)
    }

    /**
     * Replaces rather than adds, so a second call drops the previous successor.
     */
    override fun setInterceptor(interceptor: TransferInterceptor) {
        next = interceptor
    }

    override fun onError(code: Int, msg: String, errorReason: String) {
        nextInterceptor?.onError(code, msg, errorReason)
    }

    override fun onTransferSummary(summary: TransferSummary?) {
        nextInterceptor?.onTransferSummary(summary)
    }

    override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {
        nextInterceptor?.onSliceTransferred(slice, proceed)
    }

    /**
     * Declared by TransferInterceptor, not by ServerTransListener, and ExTransferDispatcher does
     * not send it; interceptors pass it along like the other events.
     */
    override fun onItemIntercepted(item: TransGroup<TransEntity>) {
        nextInterceptor?.onItemIntercepted(item)
    }

    override fun onStart() {
        nextInterceptor?.onStart()
    }
}
