/*
 * ViewModel base that adds leveled logging, forwarding each call to Logger3 with the constructor's
 * tag and the runtime simple class name of the subclass.
 */
package com.ixnelia.obmevo.base.common.app

import androidx.lifecycle.ViewModel
import com.ixnelia.obmevo.base.logger.core.Logger3

open class BaseViewModel(private val tag: String) : ViewModel() {

    fun logDebug(msg: String) {
        Logger3.d(tag, this.javaClass.simpleName, msg)
    }

    fun logError(msg: String) {
        Logger3.e(tag, this.javaClass.simpleName, msg)
    }

    fun logInfo(msg: String) {
        Logger3.i(tag, this.javaClass.simpleName, msg)
    }

    fun logVerbose(msg: String) {
        Logger3.v(tag, this.javaClass.simpleName, msg)
    }

    fun logWarn(msg: String) {
        Logger3.w(tag, this.javaClass.simpleName, msg)
    }
}
