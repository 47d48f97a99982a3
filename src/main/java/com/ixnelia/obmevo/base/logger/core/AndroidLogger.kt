/*
 * Each log level works the same way: if enabled, the message is wrapped with extra and the current
 * thread's id and name, sent to Logcat at that level, then handed to Logger2 with a timestamp in
 * front. Setting isEnabled to false silences both outputs.
 */
package com.ixnelia.obmevo.base.logger.core

import android.util.Log
import logger.LogSink
import java.util.Date

/**
 * 日志输出到 Logcat，并将带时间戳的格式化日志交给 Logger2 写出
 */
object AndroidLogger : LogSink {

    var isEnabled : Boolean = true
    private fun buildNotFormatMsg(
        extra: String?,
        msg: String
    ): String {
        // E.g. extra "net" and msg "ok" on thread 12 named main give [net][tid@12(main)][ok]; a
        // null extra prints as null.
        return ("[" + extra?.intern()
                + "][tid@" + Thread.currentThread().id + "("
                + Thread.currentThread().name.intern() + ")][" + msg
                + "]").intern()
    }

    /**
     * The time from the shared LogTimeFormat formatter is put in brackets and followed by one
     * space.
     */
    fun getTimestampPrefix(): String {
        return String.format(
            "[%s] ",
            LogTimeFormat.getTimeFormat().format(Date(System.currentTimeMillis()))
        )
    }
    override fun d(tag: String?, extra: String?, msg: String) {
        if (!isEnabled) {
            return
        }
        val formattedMsg: String = buildNotFormatMsg(extra, msg)
        Log.d(tag, formattedMsg)
        writeFormatted(tag, formattedMsg)
    }

    override fun e(tag: String?, extra: String?, msg: String) {
        if (!isEnabled) {
            return
        }
        val formattedMsg: String = buildNotFormatMsg(extra, msg)
        Log.e(tag, formattedMsg)
        writeFormatted(tag, formattedMsg)
    }



    fun writeFormatted(tag: String?, formattedMsg: String) {
        // The line is timestamp, tag (null prints as null) and bracketed message with no space
        // between them, ended by a carriage return only.
        Logger2.write(("${getTimestampPrefix()}${tag?.intern()}${formattedMsg.intern()}\r").toCharArray())
    }

    override fun i(tag: String?, extra: String?, msg: String) {
        if (!isEnabled) {
            return
        }
        val formattedMsg: String = buildNotFormatMsg(extra, msg)
        Log.i(tag, formattedMsg)
        writeFormatted(tag, formattedMsg)
    }

    override fun v(tag: String?, extra: String?, msg: String) {
        if (!isEnabled) {
            return
        }
        val formattedMsg: String = buildNotFormatMsg(extra, msg)
        Log.v(tag, formattedMsg)
        writeFormatted(tag, formattedMsg)
    }

    override fun w(tag: String?, extra: String?, msg: String) {
        if (!isEnabled) {
            return
        }
        val formattedMsg: String = buildNotFormatMsg(extra, msg)
        Log.w(tag, formattedMsg)
        writeFormatted(tag, formattedMsg)
    }
}
