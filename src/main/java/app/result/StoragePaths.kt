/*
 * Builds absolute path strings from Environment directories and Services.context, all computed
 * once when StoragePaths is first accessed. Services.context must therefore be usable before then.
 * Directory paths usually end with a separator so names can be appended, though androidDataPath,
 * backupPath, restorePath, lostPath and installdLogPath do not. slicelogPath is fixed at init, so
 * reassigning installdLogPath later does not change it.
 */
package app.result

import android.os.Environment
import com.ixnelia.obmevo.base.common.base.Services
import java.io.File

/**
 * 应用存储路径常量
 */
object StoragePaths {
    /**
     * On Android this is "/".
     */
    private val separator = File.separator
    
    // ========== 基础路径 ==========
    val storageRoot = Environment.getExternalStorageDirectory().canonicalPath+separator

    /**
     * canonicalPath can throw IOException, which would fail initialization of the whole object.
     */
    val downloadsPath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS
    ).canonicalPath + separator

    /**
     * storageRoot already ends with a separator, so none is inserted here. The result has no
     * trailing separator, which is why cachePath adds one.
     */
    val androidDataPath = storageRoot + "Android/data"

    /**
     * For package p this yields "{root}/Android/data/p/cache/".
     */
    val cachePath = androidDataPath + separator + Services.context.packageName+
            separator + "cache" + separator


    /**
     * 应用缓存目录
     * 结构：{androidDataPath}/{packageName}/cache/obmevo/
     */
    val appCachePath = cachePath + "obmevo"+ separator

    /**
     * 应用外部文件目录
     * 结构：{externalFilesDir}/obmevo/
     */
    val externalFilesPath = Services.context.getExternalFilesDir(null)?.canonicalPath.toString()+ separator+"obmevo" + separator

    /**
     * 应用内部缓存目录
     * 结构：{cacheDir}/
     */
    val internalCachePath = Services.context.cacheDir.canonicalPath + separator

    /**
     * Downloads/obmevo 目录
     * 结构：Downloads/obmevo/
     */
    val downloadsObmevoPath = downloadsPath + "obmevo" + separator

    // ========== 备份相关路径 ==========

    /**
     * 备份目录
     * 结构：{externalFilesDir}/obmevo/backup
     */
    val backupPath = externalFilesPath + "backup"

    // ========== 恢复相关路径 ==========

    /**
     * 恢复目录
     * 结构：{externalFilesDir}/obmevo/restore
     */
    val restorePath = externalFilesPath + "restore"

    // ========== Installd 相关路径 ==========

    /**
     * 权限文件目录
     * 结构：{externalStorage}/obmevo/permission/
     */
    var permissionPath =
        storageRoot + "obmevo" + separator+"permission" + separator

    /**
     * Installd 日志目录路径
     * 结构：{externalStorage}/obmevo/log/installd
     */
    var installdLogPath =
        storageRoot + "obmevo" + separator+"log" + separator+"installd"

    /**
     * Slice 日志文件路径
     * 结构：{installdLogPath}/slice.log
     */
    var slicelogPath = installdLogPath + separator + "slice.log"

    // ========== APK 相关路径 ==========

    /**
     * APK 目录
     * 结构：{externalFilesDir}/obmevo/apk/
     */
    val apkPath = externalFilesPath + "apk" + separator

    /**
     * Lost 目录
     * 结构：{externalFilesDir}/obmevo/lost
     */
    val lostPath = externalFilesPath + "lost"

    /**
     * Last file 路径
     * 结构：{externalFilesDir}/obmevo/lastFile.bx
     */
    val lastFilePath = externalFilesPath + "lastFile.bx"

    // ========== tar 打包压缩相关路径 ==========

    val appDataPath = appCachePath + "appdata" + separator

    /**
     * Unlike appDataPath under the app cache, this sits directly under the storage root as
     * "{root}/backup/appdata/".
     */
    val backupAppDataPath = storageRoot + "backup" + separator + "appdata" + separator

    /**
     * This resolves to "{cachePath}obmevo/appTar/".
     */
    val appTarPath = appCachePath + "appTar" + separator
}
