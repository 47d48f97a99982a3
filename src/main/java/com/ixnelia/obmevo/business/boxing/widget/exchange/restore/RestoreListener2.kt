/*
 * Optional listener for restore submit and complete counts and for state transitions; both methods
 * default to doing nothing.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import app.boxing.RestoreState

interface RestoreListener2 {

    /**
     * 更新提交数和完成数
     */
    fun onProgress(submitCount: Long, completeCount: Long) {}

    /**
     * 更新状态
     */
    fun onStateChanged(from: RestoreState, to: RestoreState) {}
}
