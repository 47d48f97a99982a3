/*
 * Gathers an app's data for transfer as a list of FileBean entries. The app's private data is
 * cloned into a per-package working directory next to a permission backup. Depending on the
 * ArchiveType, that directory becomes one stream entry, a tar file or one entry per file. Each
 * extra path is then handled the same way unless the app is black data. For WeChat copies above
 * the 200M limit, a shared AppDataCloneMonitor reports progress through the callback.
 */
package com.ixnelia.obmevo.migration.appData

import android.content.Context
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.utils.AppUtils2
import java.io.File
import logging.BaseLogger
import app.result.ArchiveType
import app.result.StorageConfig

object AppDataCollector : BaseLogger("BX-MIGRATION", "AppDataCollector") {
    private val monitor: AppDataCloneMonitor by lazy(::AppDataCloneMonitor)

    fun copyAppData(context: Context,
                    packageName:String,
                    estimateSize: Long,
                    srcPath: String,
                    destPath: String,
                    callback: AppDataProgressCallback?) {
        // Only WeChat data above the limit gets progress polling, measured against the files
        // appearing in destPath.
        if (AppUtils2.isWeChatApp(packageName) && estimateSize > StorageConfig.SMALL_FILE_LIMIT_200M) {
            monitor.start(File(destPath), estimateSize, CloneProgressForwarder(callback))
        }

        try {
            AppUtils2.cloneAppData(context, srcPath, destPath)
        } finally {
            // Runs even when the copy throws, and for any WeChat copy, including small ones that
            // never started the monitor.
            if (AppUtils2.isWeChatApp(packageName)) {
                monitor.stop()
            }
        }
    }

    /**
     * Synchronized on the object, so collections run one at a time and do not share the monitor
     * concurrently.
     */
    @Synchronized
    fun collectDataFiles(
        context: Context,
        appInfo: AppInfo,
        onlyExtra: Boolean,
        packMode: ArchiveType,
        callback: AppDataProgressCallback?,
        interruptCheck: () -> Unit
    ): List<FileBean> {
        return collectDataFilesInternal(
            context,
            appInfo,
            onlyExtra,
            packMode,
            callback,
            interruptCheck
        )
    }

    // collect app data and android/data files
    private fun collectDataFilesInternal(
        context: Context,
        info: AppInfo,
        onlyExtra: Boolean,
        packMode: ArchiveType,
        callback: AppDataProgressCallback?,
        interruptCheck: () -> Unit
    ): List<FileBean> {
        logInfo("collectDataFiles, $info, onlyExtra=$onlyExtra, packMode=$packMode , info${info.toString()}")
        val appDataFiles = mutableListOf<FileBean>()

        // When SysUtils.isBiggerThanQ is true, the working directory sits under the app data path;
        // otherwise it sits under the cache path. In both cases it is a subdirectory named after
        // the package.
        val appCachePathName = if (SysUtils.isBiggerThanQ) {
            AppUtils2.getAppDataPath(info.packageName) + File.separator + info.packageName
        } else {
            AppUtils2.getAppCachePath(info.packageName) + File.separator + info.packageName
        }

        interruptCheck.invoke()
        val cacheDir = File(appCachePathName)
        FileUtils.makeDirInSdcard(cacheDir)
        logInfo("collectDataFiles:${info.packageName} isBlackDataApp:${info.isBlackData}")
        // Skipped for black-data apps, when only extras are wanted, or when the estimated data
        // size is 0; the monitor gets dataDataSize as its estimate.
        if (!info.isBlackData && !onlyExtra && info.estimateDataSize != 0L) {
            copyAppData(context, info.packageName, info.dataDataSize, info.dataDataDir, appCachePathName, callback)
        }
        logInfo("backupAppPermissionFile")
        AppPermissionMigrator.instance
            .backupAppPermissions(context, cacheDir, info.packageName)
        // This size decides whether the working directory yields any entry; 0 adds none, but
        // extras are still processed.
        val length = FileUtils.getFileLength(cacheDir)
        logInfo("${info.packageName} impreciseSize:$length")
        if (length > 0) {
            // 将待传输的文件信息添加到列表中
            when (packMode) {
                ArchiveType.TAR_STREAM -> {
                    // The whole directory becomes one type 31 entry with the measured length.
                    appDataFiles.add(FileBean(appCachePathName, length, info.packageName, 31).also { fb -> fb.pkgName = info.packageName })
                }

                ArchiveType.TAR_FILE -> {
                    BxTar.compressToFile(
                        appCachePathName,
                        dest = AppUtils2.getAppInnerPath(info.packageName),
                        isFullPath = false, deleteSource = false, interruptCheck = interruptCheck
                    ).also {
                        // The cache is deleted even when compressToFile returns null, while an
                        // entry is added only for a non-null archive.
                        AppUtils2.deleteAppDataCache(info.packageName, true)
                    }?.also { f ->
                        appDataFiles.add(FileBean(f.absolutePath, f.length(), f.name, 31).also { fb -> fb.pkgName = info.packageName })
                    }
                }

                ArchiveType.RAW_FILE -> {
                    // Each file under the working directory becomes its own type 31 entry.
                    collectFilesRecursively(
                        info.packageName, 31, cacheDir, appDataFiles,
                        interruptCheck
                    )
                }
            }
        }
        logDebug("collectDataFiles, inner, name=${info.labelName}, path=$appCachePathName, size=${length.toSizeUnit()}, count=${appDataFiles.size}")

        // 黑数据的应用，不从sd卡备份android/data目录
        if (info.isBlackData) {
            logInfo("${info.labelName} not copy android/data")
            return appDataFiles
        }

        for (extraPath in info.extraInfoList) {
            interruptCheck.invoke()

            val extra = File(extraPath.path)
            logDebug("collectDataFiles, extra, path=${extraPath.path}, exists=${extra.exists()}, canRead=${extra.canRead()}")
            // An extra path that exists but cannot be read goes through fixSdCardData first.
            if (extra.exists() && !extra.canRead()) AppUtils2.fixSdCardData(listOf(extraPath.path))

            when (packMode) {
                ArchiveType.TAR_STREAM -> {
                    // Uses the size recorded in the extra info rather than measuring the path.
                    appDataFiles.add(FileBean(extraPath.path, extraPath.size, info.packageName, 32).also { fb -> fb.pkgName = info.packageName })
                }

                ArchiveType.TAR_FILE -> {
                    // Each extra gets its own destination; a null result from compressToFile adds
                    // no entry.
                    val dstDir = AppUtils2.getAppExtraPath(info.packageName, extraPath.path)
                    BxTar.compressToFile(
                        extraPath.path, dstDir, true, false,
                        interruptCheck
                    )?.also { f ->
                        appDataFiles.add(FileBean(f.absolutePath, f.length(), f.name, 32).also { fb -> fb.pkgName = info.packageName })
                    }
                }

                ArchiveType.RAW_FILE -> {
                    collectFilesRecursively(
                        info.packageName,
                        32,
                        extra,
                        appDataFiles,
                        interruptCheck
                    )
                }
            }
            logDebug("collectDataFiles, extra, name=${info.labelName}, path=${extraPath.path}, size=${extraPath.size.toSizeUnit()},count=${appDataFiles.size}")
        }
        logInfo("collectDataFiles, name=${info.labelName}, totalCount=${appDataFiles.size}")
        return appDataFiles
    }

    /**
     * Serves as the monitor's listener, logging each value and forwarding it to the callback if
     * there is one.
     */
    private class CloneProgressForwarder(private val callback: AppDataProgressCallback?): (Int) -> Unit {

        override fun invoke(progress: Int) {
            logInfo("cloneData, onProgress -> $progress")
            callback?.onProgress(progress)
        }
    }

    /**
     * Walks the tree depth first, calling interruptCheck before each listing and each entry, and
     * adds one FileBean per regular file, tagged with the given type and package name.
     */
    fun collectFilesRecursively(
        name: String,
        type: Int,
        file: File,
        list: MutableList<FileBean>,
        interruptCheck: () -> Unit
    ) {
        interruptCheck.invoke()
        val filesInDir = file.listFiles()
        // A null listing, such as for a non-directory or an unreadable path, adds nothing, and so
        // does an empty directory.
        if (filesInDir.isNullOrEmpty()) {
            return
        }
        for (tmpFile in filesInDir) {
            interruptCheck.invoke()
            if (tmpFile.isDirectory) {
                collectFilesRecursively(name, type, tmpFile, list, interruptCheck)
            } else {
                FileBean(tmpFile.absolutePath, tmpFile.length(), tmpFile.name, type)
                    .also { fb -> fb.pkgName = name }
                    .also { it2 -> list.add(it2) }
            }
        }
    }
}
