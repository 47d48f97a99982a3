package logging

import com.ixnelia.obmevo.base.logger.core.Logger3

/**
 * Base of every class that logs under one tag: the five levels go to Logger3 with the tag and
 * the class name (by default the subclass's simple name).
 */
open class BaseLogger(private val tag: String, private val clzName: String? = null) {

    private val logClzName: String
        get() = clzName ?: this.javaClass.simpleName

    fun logDebug(msg: String) {
        Logger3.d(tag, logClzName, msg)
    }

    fun logError(msg: String) {
        Logger3.e(tag, logClzName, msg)
    }

    fun logInfo(msg: String) {
        Logger3.i(tag, logClzName, msg)
    }

    fun logVerbose(msg: String) {
        Logger3.v(tag, logClzName, msg)
    }

    fun logWarn(msg: String) {
        Logger3.w(tag, logClzName, msg)
    }
}
