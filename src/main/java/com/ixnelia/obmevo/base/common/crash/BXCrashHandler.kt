/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * default. On a crash it logs a summary of environment info, process id, exception class, message,
 * thread id and stack trace through AppLogger, then runs the registered callback. An IOException
 * whose message reports no space left shows a toast and is passed to the previous handler if there
 * is one. Every other path waits two seconds and exits the app. init must run before a crash so
 * that context, callback and previous handler are set.
 */
package com.ixnelia.obmevo.base.common.crash

import android.content.Context
import android.os.Process
import android.util.Log
import com.ixnelia.obmevo.base.common.utils.InfoUtils
import com.ixnelia.obmevo.base.common.utils.PackageUtils
import com.ixnelia.obmevo.base.common.utils.ToastUtils
import com.ixnelia.obmevo.base.logger.core.AppLogger
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

class BXCrashHandler : Thread.UncaughtExceptionHandler {
    private val TAG = "BXCrashHandler"
    var mContext: Context? = null
    var mHandler: Thread.UncaughtExceptionHandler? = null
    var callback: (() -> Unit)? = null
    companion object {
        /**
         * One shared instance, created lazily under a lock, holds all state that init sets.
         */
        val instance: BXCrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BXCrashHandler()
        }
    }

    private fun getLogSummary(e: Throwable): String {
        val sb = StringBuffer()
        val context = mContext
        if (context != null) {
            sb.append(">>>>环境信息 :\n")
            val envEntries = InfoUtils.buildEnvInfo(context).entries
            envEntries.forEach {
                // Each key is left-aligned and padded to 18 characters, so a 5-character key gets
                // 13 trailing spaces before the colon.
                sb.append(getLineFormat().format(it.key, it.value))
            }
            sb.append("<<<<\r\n")
        }
        val summary = sb.append(">>>>异常进程 : ").append("${Process.myPid()}\n")
            .append(">>>>异常类名 : ").append("${e::class.java}\n")
            .append(">>>>异常信息 : ").append("${e.message}\n")
            .append(">>>>异常线程 : ").append("${Thread.currentThread().id}\n")
            .append(">>>>堆栈信息 : ").append(getTrace(e)).append("<<<<\n")
        // The trim drops the final newline after the last "<<<<".
        return summary.toString().trim()
    }

    private fun getLineFormat(): String {
        return ">>>>%-18s : %s \r\n"
    }

    private fun getTrace(e: Throwable): String {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        e.printStackTrace(printWriter)
        // Closing flushes the printed trace into the in-memory writer before it is read.
        printWriter.close()
        return writer.toString()
    }

    private fun handleException(e: Throwable?): Boolean {
        Log.e(TAG, "handleException $e")
        if (e == null) {
            return false
        }
        //收集错误消息
        saveErrorInfo2File(e)
        callback?.invoke()
        // This is an exact match on the message text; any other wording counts as handled.
        if (e is IOException && e.message == "write failed: ENOSPC (No space left on device)") {
            mContext?.let {
                ToastUtils.toastMsg("当前设备空间不足，当前任务中止，请清理后重试", it)
            }
            return false
        }
        return true
    }

    private fun saveErrorInfo2File(e: Throwable) {
        val crashInfo = getLogSummary(e)
        Log.e(TAG, "saveErrorInfo2File ${e.message}")
        AppLogger.e("BX-COMMON", TAG, "catch a panic:\n $crashInfo")
    }

    /**
     * 初始化
     *
     * @param context
     */
    fun init(context: Context, callback: () -> Unit) {
        AppLogger.d("BX-COMMON", TAG, "init")
        this.callback = callback
        mContext = context
        // The previous default is kept so that uncaughtException can delegate to it.
        mHandler = Thread.getDefaultUncaughtExceptionHandler()
        //将自定义的CrashHandler设为系统中默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 错误捕获具体实现方法，若不处理该错误，则系统会弹出程序意外停止运行的对话框。
     *
     * @param thread 即为出现异常的线程
     * @param ex 即为相应的异常
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // This is false only in the out-of-space case. If there is no previous handler, control
        // falls through to the exit path.
        if (!handleException(ex)) {
            //如果自己处理了异常 则不会弹窗，否则系统会弹出默认的错误提示框
            val handler = mHandler
            if (handler != null) {
                handler.uncaughtException(thread, ex)
                return
            }
        }
        try {
            Thread.sleep(2000)
        } catch (exception: InterruptedException) {
            // An interruption is only logged, and the exit still follows.
            AppLogger.e("BX-COMMON", TAG, "error : $exception")
        }
        Log.e("BX-COMMON", "bye bye")
        PackageUtils.exitApp()
        exitProcess(0)
    }
}
