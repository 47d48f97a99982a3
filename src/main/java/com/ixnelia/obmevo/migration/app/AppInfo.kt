/*
 * Describes one app for migration: identity, version, APK location and several size figures. An
 * external stats callback fills totalSize, apkCodeSize and estimateDataSize. addUserDataInfo and
 * updateAndroidDataInfo measure paths on disk and add them to extraInfoList. The derived getters
 * then split the estimate into app data, Android data, extra and user data. Equality and hashing
 * use only packageName, so two snapshots of one package compare equal.
 */
package com.ixnelia.obmevo.migration.app

import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.migration.utils.AppUtils2 as AppUtils
import logging.BaseLogger

data class AppInfo(
    var packageName: String
) : BaseLogger("BX-MIGRATION", "AppInfo") {
    var cloneInfo: AppInfo? = null
    var versionCode: Int = 0
    var labelName: String = ""
    var versionName: String = ""
    var dataDataDir: String = ""
    var isBlackData: Boolean = false
    var splitPaths: Array<String>? = null

    var totalSize: Long = 0L
    var sourceDir: String = ""
    var apkSize: Long = 0L
    var apkCodeSize: Long = 0L
    var estimateDataSize: Long = 0L

    var extraInfoList = mutableListOf<AppExtraInfo>()

    /**
     * Every entry added here is also appended to extraInfoList, so user data is counted inside
     * extraDataSize as well as userDataSize.
     */
    var userDataList = mutableListOf<AppExtraInfo>() // 用户配置数据
    /**
     * Only the latest updateAndroidDataInfo entry is kept here, while extraInfoList keeps every
     * entry ever added.
     */
    private var androidDataInfo: AppExtraInfo? = null

    val androidDataSize: Long
        get() = androidDataInfo?.size ?: 0L
    /**
     * Removes the Android data part from the estimate and clamps at zero. For example, an estimate
     * of 100 with 30 of Android data gives 70, and the estimate of -1 left by the stats observer
     * gives 0.
     */
    val dataDataSize: Long
        get() = (estimateDataSize - androidDataSize).coerceAtLeast(0)
    val extraDataSize: Long
        get() = extraInfoList.sumOf { it.size }
    val userDataSize: Long
        get() = userDataList.sumOf { it.size }
    /**
     * An app counts as empty only when both its app data and its extra paths measure zero; APK
     * size is not considered.
     */
    fun isEmptyData(): Boolean {
        return dataDataSize == 0L && extraDataSize == 0L
    }

    fun addUserDataInfo(path: String, type: Int) {
        val info = AppExtraInfo(path, type)
        // The size is measured once, when the path is added, and is not refreshed later.
        info.size = AppUtils.getAppDataSize(info.path)
        logInfo("addUserDataInfo, $info")
        userDataList.add(info)
        extraInfoList.add(info)
    }

    fun updateAndroidDataInfo(path: String, type: Int) {
        val info = AppExtraInfo(path, type)
        info.size = AppUtils.getAppDataSize(path)
        extraInfoList.add(info)
        androidDataInfo = info
        logInfo("updateAndroidDataInfo, $androidDataInfo")
    }

    override fun toString(): String {
        val tempSplitPaths = splitPaths
        val splitPathPrintStr = if (tempSplitPaths.isNullOrEmpty()) {
            ""
        } else {
            ",splitPaths=${tempSplitPaths.toMutableList()}"
        }
        return "AppInfo(" +
                "name=$labelName," +
                "packageName=$packageName," +
                "version=$versionName," +
                "totalSize=${totalSize.toSizeUnit()}," +
                "apkSize=${apkSize.toSizeUnit()}," +
                "apkCodeSize=${apkCodeSize.toSizeUnit()}," +
                "estimateDataSize=${estimateDataSize.toSizeUnit()}," +
                "dataDataSize=${dataDataSize.toSizeUnit()}," +
                "extraDataSize=${extraDataSize.toSizeUnit()}," +
                "androidDataSize=${androidDataSize.toSizeUnit()}," +
                "userDataSize=${userDataSize.toSizeUnit()}" +
                "$splitPathPrintStr)"
    }

    /**
     * Matches hashCode by comparing packageName alone, so version, sizes and clone info never
     * affect equality or set membership.
     */
    @Suppress("EqualsOrHashCode")
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppInfo) {
            return false
        }
        if (packageName != other.packageName) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    data class AppExtraInfo(
        var path: String, var type: Int, var size: Long = 0L
    ) {
        override fun toString(): String {
            return "AppExtraInfo(path=$path, type=$type, size=$size)"
        }
    }
}
