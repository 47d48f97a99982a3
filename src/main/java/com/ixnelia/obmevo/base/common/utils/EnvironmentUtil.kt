/*
 * Reports free space on shared external storage and checks whether a directory is one of the
 * platform's standard ones. The mount state and directory are read when the object initialises and
 * are reread only by updateEnvironment, so getAllAvailableSize judges mounting as of the last
 * refresh. When SysUtils.isBiggerOverO holds, free space is StorageManager's allocatable bytes for
 * the primary volume; otherwise it comes from StatFs block counts. The size paths report failures
 * as -1.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import logging.BaseLogger as Logger
import java.io.File
import java.util.UUID

object EnvironmentUtil : Logger("BX-COMMON", "EnvironmentUtil") {
    private var sExternalStorageState: String
    private var sExternalStorageDirectory: File

    init {
        sExternalStorageState = Environment.getExternalStorageState()
        sExternalStorageDirectory = Environment.getExternalStorageDirectory()
    }

    /**
     * Returns -1 when either argument is null or the lookup throws. A volume without a UUID is
     * mapped to StorageManager.UUID_DEFAULT, so it is still queried.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun getAvailableBytes(storageManager: StorageManager?, storageVolume: StorageVolume?): Long {
        if (storageManager == null || storageVolume == null) {
            logError("storageStatsManager $storageManager volume $storageVolume")
            return -1
        }
        try {
            val uuidStr: String? = storageVolume.uuid
            logError(" volume=${storageVolume}, uuid=${storageVolume.uuid}")
            val uuid = uuidStr?.let { UUID.fromString(it) } ?: StorageManager.UUID_DEFAULT
            val sizeBytes = storageManager.getAllocatableBytes(uuid)
            logDebug(" uuid=$uuid, allocatableBytes=$sizeBytes(${sizeBytes.toSizeUnit()})")
            return sizeBytes
        } catch (e: Exception) {
            e.printStackTrace()
            logError("$e")
        }
        return -1
    }


    private fun isExternalStorageMounted(): Boolean {
        return sExternalStorageState.equals(Environment.MEDIA_MOUNTED)
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun getAllAvailableSize(context: Context): Long {
        if (!isExternalStorageMounted()) {
            logError("state is not Environment.MEDIA_MOUNTED")
            return -1
        }

        if (SysUtils.isBiggerOverO) {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            return getAvailableBytes(storageManager, storageManager.primaryStorageVolume)
        }
        try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // Four blocks are held back from the count; with 4096-byte blocks and 1000 available,
            // the result is 4096 * 996 = 4,079,616 bytes.
            return blockSize * (availableBlocks - 4)
        } catch (e: Exception) {
            e.printStackTrace()
            logError("getAllAvailableSize : $e")
            return -1
        }
    }

    fun isStandardDirectory(dir: File?): Boolean {
        var standard = false
        if (dir != null && dir.isDirectory) {
            // Only the directory's name, not its path, is passed to Environment's
            // isStandardDirectory method through reflection; null or non-directory input returns
            // false without making the call.
            standard = ReflectUtils.invokeStaticMethodWithReturn(
                Environment::class.java.name,
                "isStandardDirectory",
                arrayOf(String::class.java),
                *arrayOf(dir.name)
            ) as Boolean
            logDebug(dir.name + " isStandardDirectory " + standard)
        }
        return standard
    }

    /**
     * Call after storage is mounted or removed; until then isExternalStorageMounted keeps using
     * the state read at initialisation.
     */
    fun updateEnvironment() {
        sExternalStorageState = Environment.getExternalStorageState()
        sExternalStorageDirectory = Environment.getExternalStorageDirectory()
    }

}
