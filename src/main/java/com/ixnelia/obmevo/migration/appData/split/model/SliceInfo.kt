/*
 * Describes one slice of an app's data: its source directory, the slice directory the operator
 * fills, and whether this slice closes the app's sequence. The caller sets the index, calls
 * prepareSliceDir to build and create the directory, and after the backup calls markLast on a
 * final or failed slice, which turns on permission packing and the clone marker. pack turns the
 * slice, and for a last slice the app's permissions, into FileBean entries according to
 * AppConfig2.defaultArchiveType. buildGroup wraps a list of entries in a TransGroup tied to the
 * app through groupId.
 */
package com.ixnelia.obmevo.migration.appData.split.model

import android.content.Context
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.appData.AppDataCollector
import com.ixnelia.obmevo.migration.appData.AppPermissionMigrator
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.FileBean
import app.result.AppConfig2
import app.result.ArchiveType
import app.result.StorageConfig
import app.result.StoragePaths
import app.transfer.group.TransGroup
import app.transfer.group.counter
import logging.BaseLogger
import java.io.File
import java.util.Vector

/**
 * weight defaults to StorageConfig.chunkCount and is passed to the operator as the backup weight;
 * sliceDir stays empty until prepareSliceDir runs.
 */
class SliceInfo(
    private val groupId: Int,
    val packageName: String,
    private var srcDir: String = "",
    private var sliceDir: String = "",
    private val weight: Int = StorageConfig.chunkCount,
    private val userId: Int = 0,
) : BaseLogger("BX-APP-SLICE", "SliceInfo") {

    /**
     * isLast, cloneFlag and permissionDir are set only by markLast; count holds the
     * processed-slice total that the caller sets before packing.
     */
    private var isLast: Boolean = false
    private var cloneFlag = false
    private var index = 0
    private var count: Int = 0
    private var permissionDir: String = ""

    /**
     * Identity rests on the slice directory alone, so two slices that have not yet run
     * prepareSliceDir both have an empty sliceDir and compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SliceInfo
        if (sliceDir != other.sliceDir) return false
        return true
    }

    fun buildGroup(
        sliceFileList: MutableList<FileBean>
    ): TransGroup<FileBean> {
        // An empty list still produces a group: a zero-size lastFile.bx placeholder is added to
        // the caller's list, which is modified in place.
        if (sliceFileList.isEmpty()) {
            logError("buildGroup, empty group entries")
            val lastFile = FileUtils.makefile(StoragePaths.lastFilePath).canonicalPath
            sliceFileList.add(
                FileBean(
                    lastFile,
                    0L,
                    "lastFile.bx",
                    31
                )
            )
        }

        // Only a last slice marked with cloned set to true adds the zero-size Nevermore.bx marker,
        // taken from the clone flag directory.
        if (cloneFlag) {
            logInfo("buildGroup, create clone flag")
            val cloneFlag = PmsSliceUtils.cloneFlagDir(packageName)
            val cloneFlagFile = FileUtils.makefile("${cloneFlag}Nevermore.bx").canonicalPath
            sliceFileList.add(
                FileBean(
                    cloneFlagFile,
                    0L,
                    "Nevermore.bx",
                    31
                )
            )
        }

        // The group's own id comes from the shared counter, while associationGroupKey carries the
        // app's groupId, so every slice group of one app shares that key.
        val transGroup = TransGroup(
            counter.getAndIncrement(),
            packageName,
            0L,
            Vector<FileBean>(),
            associationGroupKey = groupId
        ).apply {
            // proceed is the sum of the entry sizes, so the placeholder and the marker add nothing
            // to it. Only the last group carries associationGroupCount, e.g. 3 when three slices
            // have been processed.
            proceed = sliceFileList.sumOf { it.size }
            entries.addAll(sliceFileList)
            if (isLast) {
                associationGroupCount = count
            }
        }
        logInfo("buildGroup, group=$transGroup")
        return transGroup
    }

    fun getPermissionDir(): String {
        return permissionDir
    }

    override fun hashCode(): Int {
        return sliceDir.hashCode()
    }

    fun getSliceDir(): String {
        return sliceDir
    }

    fun getSrcDir(): String {
        return srcDir
    }

    fun getWeight(): Int {
        return weight
    }

    fun pack(context: Context, fileBeans: MutableList<FileBean>, interruptCheck: () -> Unit) {
        logInfo("pack, slice=$this")

        // An empty sliceDir means prepareSliceDir never ran, so no slice content is added; a last
        // slice still adds its permissions.
        if (sliceDir.isNotEmpty()) {
            packSlice(fileBeans, interruptCheck)
        }

        if (isLast && permissionDir.isNotEmpty()) {
            packPermission(context, fileBeans, interruptCheck)
        }
    }

    fun packSlice(fileBeans: MutableList<FileBean>, interruptCheck: () -> Unit) {
        // RAW_FILE lists every file, TAR_STREAM adds one entry for the whole directory with its
        // total length, and TAR_FILE archives the directory first.
        when (AppConfig2.defaultArchiveType) {
            ArchiveType.RAW_FILE -> {
                AppDataCollector.collectFilesRecursively(
                    packageName,
                    31,
                    File(sliceDir),
                    fileBeans,
                    interruptCheck
                )
            }

            ArchiveType.TAR_STREAM -> {
                val srcFile = File(sliceDir)
                val size = FileUtils.getFileLength(sliceDir)
                val name = srcFile.name
                FileBean(sliceDir, size, name, 31).apply {
                    pkgName = packageName
                }.also {
                    fileBeans.add(it)
                }
            }

            ArchiveType.TAR_FILE -> {
                val separator = File.separator
                // sliceDir from slicePath ends with a separator, so this only strips that
                // separator: .../slice_2/ gives .../slice_2 as the dest passed to compressToFile.
                val rootDir = sliceDir.substringBeforeLast(separator)
                // When compressToFile returns null, no entry is added for the slice.
                BxTar.compressToFile(
                    srcDir = sliceDir,
                    dest = rootDir,
                    isFullPath = false,
                    deleteSource = true,
                    interruptCheck = interruptCheck
                )?.also { targetFile ->
                    FileBean(
                        targetFile.absolutePath,
                        targetFile.length(),
                        targetFile.name,
                        31
                    ).apply {
                        pkgName = packageName
                    }.also {
                        fileBeans.add(it)
                    }
                }

                // With logging off the slice directory is deleted after archiving; with logging on
                // it stays on disk.
                if (!AppConfig2.logEnabled) {
                    FileUtils.delDirectory(sliceDir)
                    logInfo("pack, delete slice=$sliceDir")
                }
            }
        }
    }

    fun packPermission(context: Context, fileBeans: MutableList<FileBean>, interruptCheck: () -> Unit) {
        // permissionDir is set only by markLast, so this runs meaningfully only after it;
        // backupAppPermissions is given the directory before its contents are listed.
        val dir = File(permissionDir)
        AppPermissionMigrator.instance.backupAppPermissions(
            context,
            dir,
            packageName
        )
        when (AppConfig2.defaultArchiveType) {
            // TAR_FILE is handled like RAW_FILE here: permission files are listed one by one and
            // are not archived.
            ArchiveType.RAW_FILE, ArchiveType.TAR_FILE -> {
                AppDataCollector.collectFilesRecursively(
                    packageName,
                    31,
                    dir,
                    fileBeans,
                    interruptCheck
                )
            }

            ArchiveType.TAR_STREAM -> {
                val size = FileUtils.getFileLength(permissionDir)
                val name = dir.name
                FileBean(permissionDir, size, name, 31).apply {
                    pkgName = packageName
                }.also {
                    fileBeans.add(it)
                }
            }
        }
    }

    fun setCount(count: Int) {
        this.count = count
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    /**
     * Makes this the closing slice: buildGroup then attaches the count and the clone marker, and
     * pack adds permissions.
     */
    fun markLast(cloned: Boolean) {
        isLast = true
        cloneFlag = cloned
        permissionDir = PmsSliceUtils.permissionDir(packageName)
    }

    fun prepareSliceDir() {
        // Builds the path from the current index, so setIndex must come first; without it the path
        // ends in slice_0.
        sliceDir = PmsSliceUtils.slicePath(packageName, srcDir, index, userId)
        FileUtils.makeDirInSdcard(File(sliceDir))
    }

    override fun toString(): String {
        return "SliceInfo(count=$count, isLast=$isLast, sliceDir=$sliceDir, permissionDir=$permissionDir)"
    }
}
