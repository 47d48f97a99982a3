/*
 * Keeps a weighted tally of restore progress. Each registered file gets a weight, and each
 * progress report stores weight times fraction under its key. Both totals are rebuilt by summing
 * the maps after every change. isAllComplete compares the two totals. printAndReset logs every key
 * whose completed amount does not match its weight, then clears both maps.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import boxing.progress.BoxingFileGroup
import boxing.progress.BoxingFileItem
import java.io.File
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min
import logging.BaseLogger

class RestoreProgress: BaseLogger("BX-BOXING-EX-RESTORE") {
    private var submitCount: Long = 0L
    private var completeCount: Long = 0L
    /**
     * Weight per file key, plus the completed amount per key in the next map.
     */
    private val subCounts = mutableMapOf<String, Long>()
    private val completeCounts = mutableMapOf<String, Long>()

    fun getSubmitCount(): Long {
        return submitCount
    }

    fun getCompleteCount(): Long {
        return completeCount
    }

    fun printAndReset() {
        logInfo("submitCount = $submitCount, completeCount = $completeCount")
        logInfo("subSize = ${subCounts.size}, comSize = ${completeCounts.size}")
        subCounts.forEach { (key, count) ->
            val complete = completeCounts[key]
            if (complete == null || complete != count) {
                logInfo("restorePgs error count unmatched: file = $key、subCount = $count、comCount = $complete")
            }
        }
        subCounts.clear()
        completeCounts.clear()
    }

    /**
     * Also true when nothing has been registered, since both totals are then 0.
     */
    fun isAllComplete(): Boolean {
        return completeCount == submitCount
    }

    /**
     * The completed amount is capped at the weight; for example, a weight of 200 at 0.5 stores
     * 100, and at 1.2 stores 200.
     */
    private fun updateCompleteCount(key: String, subCount: Long, percent: Float) {
        completeCounts[key] = min(subCount, (subCount * percent).toLong())
        completeCount = 0
        completeCounts.forEach {
            completeCount += it.value
        }
    }

    private fun setSubCount(key: String, count: Long) {
        // Weights are never below 50; the log line shows the value before that floor.
        subCounts[key] = max(50, count)
        logInfo("setSubCount, ket = $key, count = $count")
        submitCount = 0
        subCounts.forEach {
            submitCount += it.value
        }
    }

    /**
     * @return true成功,false失败
     */
    fun updateProgressOf(file: RestoreFile, percent: Float): Boolean {
        val subCount = subCounts[file.key]
        return if (subCount != null) {
            updateCompleteCount(file.key, subCount, percent)
            logInfo("restorePgs, file = $file, subCount = $subCount, percent = $percent, subCount = $subCount, completeCount = $completeCount, submitCount = $submitCount")
            true
        } else {
            logError("restorePgs error, file not found, file = $file")
            false
        }
    }

    /**
     * An item of type 1, 2 or 3 is weighted by the digits in its file name; for example,
     * "a12b3.jpg" gives 123. Types 30–32 use size in whole MiB, so 10 MiB gives 10 and is then
     * raised to 50. Anything else keeps 50, and objects that are neither items nor groups are not
     * registered.
     */
    fun calculateSubCount(file: RestoreFile) {
        var subCount = 50L
        if (file is BoxingFileItem) {
            when (file.file.type) {
                1, 2, 3 -> {
                    // 以文件名中的数字作为计数
                    val fileName = File(file.file.url).name
                    val number = Pattern.compile("[^0-9]+").matcher(fileName).replaceAll("")
                    if (number.isNotEmpty()) {
                        // A digit run too long for a Long falls back to 50.
                        subCount = number.toLongOrNull() ?: subCount
                    }
                }
                30, 31, 32 -> {
                    subCount = file.file.size / 1024 / 1024
                }
            }
            setSubCount(file.key, subCount)
        } else if (file is BoxingFileGroup) {
            when (file.rawType) {
                30, 31, 32 -> {
                    subCount = file.totalSize / 1024 / 1024
                }
            }
            setSubCount(file.key, subCount)
        }
    }

    companion object {
        const val MAX_SUB_COUNT = 8
    }
}
