/*
 * Packs collected data for one task into a zip whose name carries the item count, and records that
 * zip on the TaskInfo. backupLargeData runs fetchData, then buildZipFilePath, which deletes the
 * task's earlier zips before naming the new one, then zips and calls updateCollectInfo.
 * extractZipBackup reverses this. It reads the count back from the zip name, clears the task's old
 * restore folder, unzips into StoragePaths.restorePath and hands the folder and count to work.
 */
package com.ixnelia.obmevo.migration.utils

import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.ZipUtil
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import logging.BaseLogger
import java.io.File
import java.io.IOException

object ImportRequest : BaseLogger("BX-MIGRATION") {

    /**
     * interruptCheck returns Unit, so it can stop the backup only by throwing, and it runs after
     * fetchData. A count of 0 or less makes no zip. Zip errors are logged and skip
     * updateCollectInfo.
     */
    fun backupLargeData(
        taskInfo: TaskInfo,
        backupPath: String,
        type: Int,
        interruptCheck: () -> Unit,
        fetchData: () -> Int
    ) {
        val count = fetchData()
        logInfo("backup, fetch data finished, count: $count")
        interruptCheck()
        if (count <= 0) return
        val backupFile = buildZipFilePath(taskInfo, count)
        logInfo("backup, ${taskInfo.name}, $backupFile, count: $count")
        try {
            ZipUtil.zipFolder(
                backupPath,
                StoragePaths.backupPath,
                backupFile,
                true
            )
            val file = File(backupFile)
            updateCollectInfo(taskInfo, file, type, count)
        } catch (e: Throwable) {
            e.printStackTrace()
            logError("[LargeDataCollector:backup] backup zip file failed. msg:" + e.localizedMessage)
        }
    }

    fun clearOldZipFiles(path: String, matched: String) {
        val file = File(path)
        if (!file.exists()) return
        val deleteZips = file.listFiles()?.filter {
            val fileName = it.name
            fileName.contains(matched)
        }
        deleteZips?.forEach {
            logError("clearOldZipFile, $it")
            it.delete()
        }
    }

    fun clearOldZipFolder(path: String) {
        val folder = File(path)
        if (!folder.exists()) return
        if (!folder.isDirectory) return
        logError("clearOldZipFolder, $path")
        FileUtils.deleteFolder(path)
    }

    @Throws(IOException::class)
    fun extractZipBackup(taskInfo: TaskInfo, work: (String, Int) -> Unit) {
        val fileBean = taskInfo.restoreFile!!
        val restoreFile = File(fileBean.url)
        val fileName = restoreFile.name
        // The count is taken from the digits in the zip name, so sms_37.zip gives 37. A name with
        // no digits makes toInt throw NumberFormatException.
        val countValue = fileName.filter { ch -> ch.isDigit() }
        val count = countValue.toInt()
        val restoreFolder = StoragePaths.restorePath + File.separator + taskInfo.name
        clearOldZipFolder(restoreFolder)
        FileUtils.makeDir(File(StoragePaths.restorePath))
        ZipUtil.unzipFile(restoreFile, StoragePaths.restorePath, false)
        work(restoreFolder, count)
    }

    fun updateCollectInfo(taskInfo: TaskInfo, file: File, type: Int, count: Int) {
        logDebug("updateCollect, name: ${file.name}, type: $type, count: $count")
        val fileBean = FileBean(file.absolutePath, file.length(), file.name, type)
        fileBean.number = count
        taskInfo.addFile(taskInfo.name, fileBean, count)
    }

    /**
     * Example: name "sms" and count 37 give backupPath/sms_37.zip. First, every file in backupPath
     * whose name contains "sms_" is deleted.
     */
    fun buildZipFilePath(
        taskInfo: TaskInfo,
        count: Int
    ): String {
        val newBackupFile = "${taskInfo.name}_"
        clearOldZipFiles(taskInfo.backupPath, newBackupFile)
        val backupFile =
            taskInfo.backupPath + File.separator + newBackupFile + "${count}.zip"
        logInfo("newZipCountFile, $backupFile")
        return backupFile
    }
}
