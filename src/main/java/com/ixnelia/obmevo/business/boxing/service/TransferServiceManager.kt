/*
 * Holds one transfer manager at a time, either a server that receives or a client that sends, and
 * exposes the steps for each role. init replaces any previous manager, resets the shared cache
 * directory and configures the new manager. On the client side, addWorks turns backup FileBean
 * groups into TransEntity groups with restore destinations, and startSend follows. The server
 * calls startReceive, and both sides exchange summaries through sendSummary. Role-specific methods
 * cast transManager, so calling one for the other role throws ClassCastException, while before
 * init they do nothing.
 */
package com.ixnelia.obmevo.business.boxing.service

import android.app.Application
import app.result.AppConfig2
import app.result.ArchiveType
import app.result.StoragePaths
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import obmevo.device.LinkState
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.NetWorkUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.cutter.stream.LocalFileSource
import com.ixnelia.obmevo.cutter.stream.StaticFileSource
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.FileTypeConfig
import file.FileHandle
import logging.BaseLogger
import message.PushMessage
import task.TaskResult
import java.io.File
import java.util.Vector
import token.TransToken
import transfer2.AbstractTransManager
import transfer2.ClientTransManager
import transfer2.ServerTransListener
import transfer2.ServerTransManager

class TransferServiceManager : BaseLogger(
    "BX-BOXING",
    "TransferServiceManager"
) {
    private var transManager: AbstractTransManager? = null
    fun init(
        isServer: Boolean,
        serverIp: String?,
        context: Application,
        port: Int?,
        concurrency: Int?,
        sliceBufferCapacity: Long?,
        transToken: TransToken,
        extra: HashMap<String, String>
    ) {
        logInfo("init,isServer:$isServer, serverIp: $serverIp,$transToken,transmgr: $transManager")
        // The old manager is terminated with false before it is replaced, so only the new one
        // remains referenced.
        transManager?.terminate(false)
        transManager = if (isServer) ServerTransManager() else ClientTransManager()
        // Deleting and then recreating the folder gives each session an empty LinkState.cacheDir,
        // which the new manager receives as its cache location.
        FileUtils.deleteFolder(LinkState.cacheDir)
        FileUtils.makeDir(File(LinkState.cacheDir)).also {
            logError("mkdir cache ${LinkState.cacheDir} $it")
        }
        transManager?.apply {
            init(
                serverIp, context, port, concurrency,
                sliceBufferCapacity, LinkState.cacheDir,
                extra
            )
            this.transToken = transToken
        }
    }

    /**
     * Each FileBean group becomes a TransEntity group at the same index, and every index is filled
     * in the loop, so requireNoNulls below holds.
     */
    fun addWorks(fileList: List<TransGroup<FileBean>>, lastFlag: Boolean) {
        logInfo("addWorks() with fileList ${fileList.size}")
        val entityList = arrayOfNulls<TransGroup<TransEntity>>(fileList.size)
        fileList.forEachIndexed { index, groupBean ->
            val group =
                TransGroup<TransEntity>(
                    groupBean.id,
                    groupBean.name,
                    0L,
                    entries = Vector(),
                    associationGroupKey = groupBean.associationGroupKey,
                    associationGroupCount = groupBean.associationGroupCount
                )
            logInfo("addWorks() with group $group")
            groupBean.entries.forEach {
                // proceed adds each bean's declared size once, even when an app package expands
                // into several split files.
                group.proceed += it.size
                var path = it.url
                val fileType = it.type
                // For example, /sdcard/backup/photos/a.jpg gives dir /sdcard/backup/photos/ and
                // storeDir /sdcard/restore/photos/.
                val dir = path.substringBeforeLast(File.separator) + File.separator
                val root = StoragePaths.lostPath
                var storeDir = dir.replaceFirst("/backup", "/restore")
                var restorePath = root
                // type 30: app package, stored under its package name
                if (fileType == 30) {
                    storeDir = StoragePaths.apkPath + it.pkgName + File.separator
                    restorePath += (it.pkgName + File.separator)
                }
                // appFile is built before any path rewrite below, so sources made from
                // appFile.path keep the original location while storeDir may get the rewritten
                // path.
                val appFile = File(path)
                var fileSource: FileHandle = LocalFileSource(path)
                var sandboxed = false
                // For collectible types, the sandboxed flag comes from config and later becomes
                // the entry's isRelativePath.
                if (FileTypeConfig.isCollectibleType(fileType)) {
                    sandboxed = AppConfig2.sandboxed
                    // Outside debug mode, and for folder types in every mode, the full file path
                    // becomes the save target and the source is a StaticFileSource sized from the
                    // bean.
                    if (!AppConfig2.debugMode || FileTypeConfig.isFolderType(fileType)) {
                        // When isBiggerThanQ is false, the appdata part of the path is redirected
                        // into an app cache folder before it becomes storeDir.
                        if (!SysUtils.isBiggerThanQ) {
                            logInfo("before fix, path=$path")
                            path = path.replaceFirst(
                                "/backup/appdata",
                                "/Android/data/com.meizu.datamigration/cache/obmevo/appdata"
                            )
                            logInfo("after fix, storeDir=$path")
                        }
                        storeDir = path
                        fileSource = StaticFileSource(group.name, appFile.path, it.size)
                    } else {
                        // In debug mode for non-folder types, the archive type picks the target:
                        // TAR_STREAM saves to the path without its slice suffix, and RAW_FILE
                        // strips the suffix from the restore directory and keeps the
                        // LocalFileSource.
                        when (AppConfig2.defaultArchiveType) {
                            ArchiveType.TAR_STREAM -> {
                                storeDir =
                                    PmsSliceUtils.removeSliceSuffix(path)
                                fileSource = StaticFileSource(group.name, appFile.path, it.size)
                            }

                            ArchiveType.RAW_FILE -> {
                                storeDir =
                                    PmsSliceUtils.removeSliceSuffix(storeDir)
                            }

                            // TAR_FILE keeps the LocalFileSource and the restore directory.
                            ArchiveType.TAR_FILE -> {}
                        }
                    }
                }

                //多源传输,
                if (fileType == 30) {
                    // The base package file comes first, followed by any split files listed in the
                    // bean's app info.
                    val fileList: MutableList<File> = mutableListOf<File>().apply {
                        add(appFile)
                        it.app?.splitApkList?.map { File(it) }?.also {
                            addAll(it)
                        }
                    }

                    // Each file becomes its own entry, keyed by its path's hash and sharing
                    // restorePath and storeDir. Each entry gets a fresh source, sized from the
                    // file on disk for collectible types.
                    fileList.forEach { f ->
                        val entry = TransEntity(
                            when {
                                FileTypeConfig.isCollectibleType(fileType) -> {
                                    StaticFileSource(
                                        group.name,
                                        f.path,
                                        FileUtils.getFileSize(f)
                                    )
                                }

                                else -> {
                                    LocalFileSource(f.path)
                                }
                            },
                            f.path.hashCode(),
                            f.name, restorePath,
                            it.type,
                            it.lastModified,
                            suggestSaveDir = storeDir
                        )
                        group.entries.add(entry)
                    }
                } else {
                    // Other types map to a single entry keyed by the bean's hash, using the source
                    // and storeDir chosen above.
                    val entry = TransEntity(
                        fileSource,
                        it.hashCode(),
                        appFile.name,
                        restorePath,
                        it.type,
                        it.lastModified,
                        suggestSaveDir = storeDir,
                        kvExtra = it.kvExtra,
                        isRelativePath = sandboxed,
                        hasSuffix = false
                    )
                    group.entries.add(entry)
                }
            }
            entityList[index] = group
        }
        (transManager as ClientTransManager?)?.addWorks(entityList.requireNoNulls(), lastFlag)
    }

    /**
     * A null message means the server answers through callBack; otherwise the client sends msg,
     * with callBack handling the result.
     */
    fun sendSummary(msg: PushMessage?, callBack: (TaskResult<PushMessage>) -> PushMessage) {
        if (msg == null) (transManager as ServerTransManager?)?.reply(callBack)
        else {
            logInfo("prepare send summary = $msg")
            (transManager as ClientTransManager?)?.sendMessage(msg, callBack)
        }
    }

    fun startReceive() {
        logInfo("startReceive()")
        // Network speed measurement starts before receiving begins, as it does in startSend.
        NetWorkUtils.startMeasuringNetSpeed()
        (transManager as ServerTransManager?)?.startReceive()
    }

    fun destroy(removeListener: Boolean, terminate: Boolean) {
        logInfo("destroy()")
        // The terminate flag is passed inverted, so destroy(x, true) calls terminate(false), the
        // same call init makes on an old manager.
        transManager?.terminate(!terminate)
        if (removeListener) setTransListener(null)
    }

    fun setTransListener(listener: ServerTransListener?) {
        logInfo("setTransListener( $listener ) ")
        // Only the current manager gets the listener, and passing null clears it.
        transManager?.listener = listener
        logInfo("set transListener( $listener ) finished with ${transManager?.hashCode()}")
    }

    fun startSend() {
        logInfo("startSend ()")
        NetWorkUtils.startMeasuringNetSpeed()
        (transManager as ClientTransManager?)?.registerCallback()
    }
}
