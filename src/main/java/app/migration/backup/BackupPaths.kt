/*
 * Builds backup and restore paths once, when the object is first used. Each path joins a
 * StoragePaths root, or a user-0 data path from PackageAsUserUtils, with fixed folder and file
 * names. Some paths are built from others, so launcherBackupDir must be set before the file paths
 * that extend it.
 */
package app.migration.backup

import app.result.StoragePaths
import com.ixnelia.obmevo.migration.utils.PackageAsUserUtils
import java.io.File

/**
 * 备份路径工具
 */
internal object BackupPaths {
    val shortStepIds = arrayOf(0, 1, 3)

    val longStepIds = arrayOf(0, 1, 2, 6)

    val launcherDir = StoragePaths.downloadsPath + "${File.separator}launcher"

    val meizuLauncherDataDir = StoragePaths.backupPath + "${File.separator}com.meizu.flyme.launcher"

    /**
     * No separator is added here, unlike the backupPath and downloadsPath joins, so restorePath
     * must already end with one. The same holds for internalCachePath in calendarBackupFile.
     */
    val dalvoDorFile = StoragePaths.restorePath + "launcher_backup.json"

    /**
     * Where the launcher and SystemUI tools backups are copied for zipping: a "launcher" folder in
     * the backup path, so the zip holds launcher/<file> and the restore finds it beside the zip.
     */
    val launcherBackupDir = StoragePaths.backupPath + "${File.separator}launcher"

    /**
     * The same two file names are kept both in launcherBackupDir and in launcherDir under
     * downloads.
     */
    val externalDalvoDor = launcherBackupDir + "${File.separator}launcher_backup.json"

    val launcherDirBackup = launcherDir + "${File.separator}launcher_backup.json"

    val systemUiBackupFile = launcherBackupDir + "${File.separator}systemuitools_backup.json"

    val launcherDirSystemUiBackup = launcherDir + "${File.separator}systemuitools_backup.json"

    val soundRecorderDataDir = PackageAsUserUtils.getExternalDataPath("com.android.soundrecorder", 0)

    val soundRecorderDir = StoragePaths.downloadsPath + "${File.separator}soundrecorder"

    /**
     * These subfolders are joined with a literal "/" rather than File.separator.
     */
    val soundRecorderFilesDir = "$soundRecorderDataDir/files"
    /**
     * The databases folder comes from the user data path, while the other folders come from the
     * external data path.
     */
    val soundRecorderDatabasesDir = PackageAsUserUtils.getUserDataPath("com.android.soundrecorder",
            0) + "/databases"
    val soundRecorderHiddenTransferDir = "$soundRecorderDataDir/.transfer"
    val soundRecorderTransferDir = "$soundRecorderDataDir/transfer"

    val calendarBackupFile = StoragePaths.internalCachePath + "calendar.pb"

}
