/*
 * Records performance timings by appending lines to a log file in a "performance" subdirectory.
 * init builds a timestamped file path and sets the inited flag, and until then recordLog drops
 * each write with a warning. traceBegin stores a named Section with its start time in a concurrent
 * map, and traceEnd stamps the end time and writes one formatted entry. recordTransferStart and
 * recordTransferEnd time a single transfer and log its size and speed. Writes run on the IO
 * dispatcher and lock the class object, so lines from different threads don't interleave in the
 * file.
 */
package com.ixnelia.obmevo.base.common.perf

import android.text.TextUtils
import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BxPerf : Logger("BX-COMMON") {
    /**
     * SimpleDateFormat is not thread-safe, which is why formatDate locks on this instance before
     * formatting.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.CHINA)
    internal lateinit var logDir: String
    internal var logPath: String? = null
    private var transferStartTime = 0L
    private var transferEndTime = 0L
    internal var inited = false

    private fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    private fun formatDate(time: Long): String {
        synchronized(simpleDateFormat) {
            return simpleDateFormat.format(time)
        }
    }

    private fun formatTime(time: Long): String {
        // Integer division truncates, so 2500 gives "2s", while 1000 gives "1000ms" because the
        // test is strictly greater than 1000.
        return if (time > 1000) (time / 1000).toString() + "s" else time.toString() + "ms"
    }


    /**
     * 将对象转换为字符串
     * @param objs  数组
     * @return 字符串
     */
    private fun getContent(vararg objs: Any?): String {
        // Arguments are joined with no separator, and append writes a null element as "null".
        if (objs.isEmpty()) {
            return "NULL"
        }
        val sb = stringBuilder
        sb.append("")
        for (obj in objs) {
            sb.append(obj)
        }
        return sb.toString()
    }

    /***********************StringBuilder**********************/
    private val stringBuilder: StringBuilder
        get() {
            // Each thread reuses its own builder, and getStringBuilder resets its length first so
            // earlier content never leaks into the next string.
            return threadLocalStringBuilderHelper.get()!!.getStringBuilder()
        }

    private val threadLocalStringBuilderHelper: ThreadLocal<StringBuilderHelper> =
        object : ThreadLocal<StringBuilderHelper>() {
            override fun initialValue(): StringBuilderHelper {
                return StringBuilderHelper()
            }
        }

    class StringBuilderHelper {
        private val sb = StringBuilder()
        fun getStringBuilder(): StringBuilder {
            sb.setLength(0)
            return sb
        }
    }

    fun clear() {
        logDebug("clear")
        inited = false
        logPath = null
        transferStartTime = 0
        transferEndTime = 0
    }

    fun init(dir: String) {
        //日志文件存放在 dir 下的 performance 目录
        logDir = dir + "/performance"
        // clear resets the flag, path and transfer times, so each init call starts a new file with
        // a fresh timestamp.
        clear()

        logDebug("init start")
        if (inited) {
            logDebug("init, already, logPath=$logPath")
            return
        }
        val time = formatDate(currentTime())
        // The file name carries a millisecond timestamp in the yyyyMMdd-HHmmssSSS pattern, giving
        // each init its own file.
        logPath = "$logDir/PerformanceLog_${time}.log"
        inited = true
        logDebug("init finished, logPath=$logPath")
    }

    /**
     * send/receive 耗时
     *
     * @param isReceiver
     */
    fun recordTransferStart(isReceiver: Boolean) {
        // Only one start time is held, so a second start overwrites the first and overlapping
        // transfers share it.
        transferStartTime = currentTime()
        logDebug("transfer,isReceiver=${isReceiver},startTime=${transferStartTime}")
    }

    fun recordTransferEnd(isReceiver: Boolean, totalSize: Long) {
        transferEndTime = currentTime();
        // The floor of 1 ms prevents division by zero. Speed divides before multiplying: 5,000,000
        // bytes over 2000 ms gives 2500 × 1000 = 2,500,000 bytes/s, but 999 bytes over 2000 ms
        // truncates to 0.
        val totalTime = (transferEndTime - transferStartTime).coerceAtLeast(1);
        if (isReceiver) {
            logDebug("end receive endTime = $transferEndTime ;totalTime =${formatTime(totalTime)} ;totalSize = ${FileUtils.formatSize(totalSize)};speed = ${FileUtils.formatSize(totalSize / totalTime * 1000)}/s");
        } else {
            logDebug("end send endTime = $transferEndTime ;totalTime =${formatTime(totalTime)} ;totalSize = ${FileUtils.formatSize(totalSize)};speed = ${FileUtils.formatSize(totalSize / totalTime * 1000)}/s");
        }

        // The file entry holds only size and speed, not direction or end time.
        recordLog("totalSize = ${FileUtils.formatSize(totalSize)};speed = ${FileUtils.formatSize(totalSize / totalTime * 1000)}/s");
    }

    /********************************trace ********************************/
    private var sections: MutableMap<String, Section> = ConcurrentHashMap()

    fun traceBegin(sectionName: String) {
        val section = Section()
        section.name = sectionName
        section.startTime = currentTime()
        // Reusing a name replaces the earlier section, so traceEnd measures from the latest begin.
        sections[sectionName] = section
    }

    fun traceEnd(sectionName: String) {
        // An unknown name is ignored. The entry stays in the map, so ending the same name again
        // logs a new entry with a later end time.
        val section = sections[sectionName]
        if (section != null) {
            section.endTime = currentTime()
            recordLog(
                String.format(
                    sectionFormat, section.name, formatDate(
                        section.startTime
                    ), formatDate(section.endTime), section.elapseTime()
                )
            )
        }
    }

    class Section {
        var startTime: Long = 0
        var endTime: Long = 0
        var name: String? = null
        fun elapseTime(): Long {
            return endTime - startTime
        }
    }

    /**
     * 记录log
     *
     * @param objs  写入log的对象
     */
    fun recordLog(vararg objs: Any?) {
        // The inited and logPath check runs when the coroutine executes, not at call time, so a
        // clear in between drops the line.
        GlobalScope.launch(Dispatchers.IO) {
            synchronized(BxPerf::class.java) {
                if (!inited || TextUtils.isEmpty(logPath)) {
                    logWarn("recordLog not init")
                    return@launch
                }
                var dir = File(logDir)
                if (!dir.exists()) dir.mkdirs()
                val file = File(logPath!!)
                if (!file.exists()) {
                    try {
                        file.createNewFile()
                        file.setWritable(true)
                    } catch (e: IOException) {
                        logError("recordLog createNewFile fail $logPath")
                    }
                }
                // Opened in append mode, so each call adds to the file without overwriting earlier
                // entries.
                val fos = FileOutputStream(file, true)
                var bw: BufferedWriter? = null
                try {
                    bw = BufferedWriter(OutputStreamWriter(fos, "utf-8"))
                    bw.write(getContent(*objs))
                    bw.newLine()
                    bw.flush()
                } catch (e: Exception) {
                    logError("recordLog write err $e")
                    e.printStackTrace()
                    throw e
                } finally {
                    // Both streams are closed in finally whether the write succeeds or throws.
                    IOUtils.closeQuietly(bw)
                    IOUtils.closeQuietly(fos)
                }
            }
        }
    }

    // trace 区段名
    const val SECTION_START_AP = "startAP"
    const val SECTION_GENERATE_QRCODE = "generateQR"
    const val SECTION_CONNECT_WIFI = "connectWiFi"
    const val SECTION_RESTORE = "restore"
    const val SECTION_TRANSFER_SEND = "transferSend"
    const val SECTION_TRANSFER_RECEIVE = "transferReceive"
    const val SECTION_LOAD_FILES = "loadFiles"

    // 恢复数据
    const val SECTION_RESTORE_CONTACT = "restoreContact"
    const val SECTION_RESTORE_CALL = "restoreCallLog"
    const val SECTION_RESTORE_SMS = "restoreSms"

    /**
     * Each entry is a "# name" header, then start and end times right-aligned to width 20, then
     * the cost from elapseTime in milliseconds.
     */
    private const val sectionFormat = "# %s\r\nStartTime: %20s EndTime: %20s Cost: %s ms"
}
