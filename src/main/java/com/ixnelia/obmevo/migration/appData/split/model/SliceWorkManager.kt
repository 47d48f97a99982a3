/*
 * Drives the slicing of one app's data. For each source path it asks the operator, again and
 * again, to back up into a fresh slice directory, and it packs each finished slice into fileBeans.
 * The per-path flags hasError and backupFinished decide when to move on to the next path, while a
 * fatal result marks the current slice last and stops all paths. fileBeans is a field that
 * splitApp appends to and then returns, and it is not cleared between calls.
 */
package com.ixnelia.obmevo.migration.appData.split.model

import android.content.Context
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.FileBean
import app.transfer.group.counter
import logging.BaseLogger

class SliceWorkManager(
    private val context: Context,
    private val interruptCheck: () -> Unit,
) : BaseLogger("BX-APP-SLICE", "OneSliceWorkManager") {

    /**
     * Both flags are reset at the start of each path; either one being set after a backup result
     * moves the loop on to the next path.
     */
    private var hasError = false
    private var backupFinished = false

    val fileBeans = mutableListOf<FileBean>()

    fun splitApp(app: AppInfo): List<FileBean> {
        logInfo("addApp, $app")
        PmsSliceUtils.resetLogFile()
        // One id from the shared counter ties every slice group of this app together through
        // SliceInfo's groupId.
        val groupId = counter.getAndIncrement()

        try {
            val source = SliceSource(groupId, app)
            source.logDebug("splitLoop, take source=${source.packageName} to split...")

            // Counts the paths that ended by finishing or by a missing directory; it is passed to
            // isLastPath to decide whether the current path closes the app.
            var pathIndex = 0
            // a failed split ends the loop over all remaining paths
            paths@ for ((path, userId) in source.pathUserIds) {
                source.logInfo("splitLoop, path=$path, userId=$userId")
                // The operator task, the flags and the slice serial are reset so that each path
                // starts again at slice_0.
                PmsSliceUtils.resetPmsTask()
                hasError = false
                backupFinished = false
                source.sliceSerial.set(0)
                source.logPath(path)

                // Each iteration backs up into a new slice; the loop ends only through the
                // path-level continue or break below.
                while (true) {
                    val slice = SliceInfo(
                        groupId = groupId,
                        packageName = source.packageName,
                        srcDir = path,
                        userId = userId
                    ).apply {
                        // The index must be set before prepareSliceDir, which builds the directory
                        // path from it.
                        setIndex(source.sliceSerial.get())
                        prepareSliceDir()
                    }

                    val startTime = System.currentTimeMillis()
                    val ret = PmsSliceUtils.backupData(
                        srcPath = slice.getSrcDir(),
                        destPath = slice.getSliceDir(),
                        weight = slice.getWeight()
                    )
                    val result = BackupResultCode.fromCode(ret)
                    val costTime = System.currentTimeMillis() - startTime
                    source.logInfo("splitLoop, cost time = ${costTime}ms, ret=$ret, slice=${slice.getSliceDir()}")
                    source.logResult(ret, costTime)

                    when (result) {
                        BackupResultCode.ERROR_NOT_SUPPORT,
                        BackupResultCode.BACKUP_EXCEPTION -> {
                            source.logError("splitLoop, copy fail, ${result.description}")
                            handleSplitError(source, slice, source.hasClone)
                            break@paths
                        }

                        // A missing directory on a path that is not the last one only skips that
                        // path. On the last path no slice has been marked last yet, so the error
                        // path marks this one.
                        BackupResultCode.ERROR_DIRECTORY_NOT_EXIST -> {
                            source.logError("splitLoop, copy fail, src not exist ${slice.getSrcDir()}")
                            hasError = true
                            if (source.isLastPath(pathIndex)) {
                                handleSplitError(source, slice, source.hasClone)
                                break@paths
                            } else {
                                source.logWarn("splitLoop, goto next")
                            }
                        }

                        BackupResultCode.BACKUP_ALL_FINISH -> {
                            source.logInfo("splitLoop, copy success")
                            backupFinished = true
                            // Only the finishing slice of the final path is marked last, so
                            // permissions and the group count are attached once per app.
                            if (source.isLastPath(pathIndex)) {
                                slice.markLast(source.hasClone)
                            }
                            addSlice(source, slice)
                        }

                        // More data remains on this path, so neither flag is set and the loop runs
                        // again with the next serial.
                        BackupResultCode.BACKUP_ONE_SLICE_FINISH -> {
                            addSlice(source, slice)
                        }

                        else -> {
                            source.logError("splitLoop, unknown error")
                            handleSplitError(source, slice, source.hasClone)
                            break@paths
                        }
                    }
                    if (hasError || backupFinished) {
                        pathIndex++
                        continue@paths
                    }
                }
            }
            logInfo("splitLoop, completed")
        } catch (e: Exception) {
            logError("splitLoop, exception: ${e.message}")
            e.printStackTrace()
            // The exception is rethrown after logging, so no file list is returned.
            throw e
        }
        return fileBeans
    }

    fun addSlice(source: SliceSource, slice: SliceInfo) {
        logDebug("addSlice, $slice")
        // nextSerial and incrementProcessed run before the count is read, so setCount sees the
        // total after this slice.
        source.nextSerial()
        source.incrementProcessed()

        slice.setCount(source.processedCount.get())
        slice.pack(
            context = context,
            fileBeans = fileBeans,
            interruptCheck = interruptCheck
        )
    }

    /**
     * The failing slice is still packed as the last one, so its contents, the permissions and the
     * group count are all emitted before the loop stops.
     */
    fun handleSplitError(source: SliceSource, slice: SliceInfo, isClone: Boolean) {
        logError("doSplitError")
        hasError = true
        slice.markLast(isClone)
        addSlice(source, slice)
    }

    fun stop() {
        // Stops log capture and then shrinks the log, both only when sync is enabled.
        PmsSliceUtils.clearPmsLog()
    }
}
