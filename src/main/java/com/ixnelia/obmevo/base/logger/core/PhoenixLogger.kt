/*
 * Routes each log level, plus flush and setup, to native functions of the phoenix library. The
 * library is loaded the first time the object is used, so every call depends on it being present.
 */
package com.ixnelia.obmevo.base.logger.core

import logger.LogSink

/**
 * LogSink 的 native 实现，日志交给 phoenix 库处理
 */
object PhoenixLogger : LogSink {
    init {
        System.loadLibrary("phoenix")
    }
    override external fun d(tag: String?, extra: String?, msg: String)

    override external fun e(tag: String?, extra: String?, msg: String)

    override external fun i(tag: String?, extra: String?, msg: String)

    override external fun v(tag: String?, extra: String?, msg: String)

    override external fun w(tag: String?, extra: String?, msg: String)

    external fun flush()
    external fun init(path: String, cacheDir: String, logDir: String, maxFileSize: Int, debugInfo: Boolean = false)
}
