package com.ixnelia.obmevo.base.logger.core

import logger.LogSink

/**
 * The app's log entry point: tag, class name and message, handed to the current sink.
 */
object Logger3 {

    @JvmStatic
    var sink: LogSink = AndroidLogger

    @JvmStatic
    fun v(tag: String, clzName: String, msg: String) = sink.v(tag, clzName, msg)

    @JvmStatic
    fun d(tag: String, clzName: String, msg: String) = sink.d(tag, clzName, msg)

    @JvmStatic
    fun debug(tag: String, clzName: String, msg: String) = d(tag, clzName, msg)

    @JvmStatic
    fun i(tag: String, clzName: String, msg: String) = sink.i(tag, clzName, msg)

    @JvmStatic
    fun w(tag: String, clzName: String, msg: String) = sink.w(tag, clzName, msg)

    @JvmStatic
    fun e(tag: String, clzName: String, msg: String) = sink.e(tag, clzName, msg)
}
