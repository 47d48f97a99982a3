package com.ixnelia.obmevo.base.logger.core

import logger.LogSink

/**
 * Short entry point of the same log as Logger3: tag, class name and message go to the current sink.
 */
object Logger {

    /** The sink Logger3 writes to. */
    @JvmStatic
    val instance: LogSink
        get() = Logger3.sink

    @JvmStatic
    fun d(tag: String, clzName: String, msg: String) = Logger3.d(tag, clzName, msg)

    @JvmStatic
    fun e(tag: String, clzName: String, msg: String) = Logger3.e(tag, clzName, msg)
}
