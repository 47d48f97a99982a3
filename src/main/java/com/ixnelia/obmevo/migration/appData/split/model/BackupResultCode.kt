package com.ixnelia.obmevo.migration.appData.split.model

/**
 * Result codes of one staged slice backup (PmsSliceUtils.backupData). -100 is the failure on this
 * side that AppDataOperator.stageBackup returns.
 */
enum class BackupResultCode(val code: Int, val description: String) {
    BACKUP_ALL_FINISH(0, "all data of the path backed up"),
    BACKUP_ONE_SLICE_FINISH(1, "one slice backed up, more to come"),
    ERROR_DIRECTORY_NOT_EXIST(-1, "source directory does not exist"),
    ERROR_NOT_SUPPORT(-2, "staged backup not supported"),
    BACKUP_EXCEPTION(-100, "backup failed with an exception"),
    UNKNOWN(Int.MIN_VALUE, "unknown result");

    fun describe(): String = "$name($code): $description"

    companion object {
        fun fromCode(code: Int): BackupResultCode = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
