/*
 * One link of the transfer interceptor chain: a ServerTransListener that can be given a successor
 * and intercepted items.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import transfer2.ServerTransListener

interface TransferInterceptor : ServerTransListener {
    fun setInterceptor(interceptor: TransferInterceptor)

    /**
     * 条目处理回调
     */
    fun onItemIntercepted(item: TransGroup<TransEntity>)
}
