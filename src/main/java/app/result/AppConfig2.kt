/*
 * Holds process-wide mutable feature flags and archive settings in a singleton, starting from the
 * defaults shown. Reads and writes are not synchronized.
 */
package app.result

/**
 * 应用全局功能开关配置
 */
object AppConfig2 {

    var autoRestore: Boolean = true

    // ========== 功能开关 ==========
    var autoBackup: Boolean = false
    var syncEnabled: Boolean = true
    var compressed: Boolean = false
    var encrypted: Boolean = false

    var logEnabled: Boolean = false
    var crashReportEnabled: Boolean = true
    var debugMode: Boolean = false
    var verbose: Boolean = false

    var cacheEnabled: Boolean = false
    var sandboxed: Boolean = false

    // ========== 压缩归档类型（默认使用 TAR 流式传输）==========

    var archiveType: ArchiveType = ArchiveType.TAR_STREAM

    /**
     * This is independent of archiveType, and assigning archiveType does not change it.
     */
    var defaultArchiveType = ArchiveType.TAR_STREAM

    /**
     * 是否使用 TAR 归档
     */
    fun isTarArchive(): Boolean {
        // Both TAR variants return true; any other ArchiveType returns false.
        return archiveType == ArchiveType.TAR_FILE || archiveType == ArchiveType.TAR_STREAM
    }
}
