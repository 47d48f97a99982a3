/*
 * Runs the launcher step of a backup/restore task. Backup gathers the launcher layout, plus system
 * UI tools on newer API levels, into an internal directory. It then zips that directory into the
 * file from makeBackupFile and reports the result through updateCollect. Restore unzips the
 * archive and restores each of two JSON files only if the file exists and is non-empty. It reports
 * progress and completion even when neither file was usable.
 */
package com.ixnelia.obmevo.migration.setting.launcher

import android.content.Context
import app.migration.backup.BackupPaths
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.ZipUtil
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.AppDataOperator as SystemBackupApi
import java.io.File

class LauncherTask(context: Context, taskInfo: TaskInfo) :
    BackupRestoreTask(context, taskInfo, TAG) {

    override fun backup() {
        val bkPath = makeBackupFile()
        // This call blocks while the helper waits on the launcher, for up to about 30 s.
        LauncherMigrationHelper.backupLauncher(context)
        if (SystemBackupApi.isMeizuApi34Plus()){
            SysUiToolsHelper.backupSysUiTools(context)
        }
        val launcherPath = BackupPaths.launcherBackupDir  // launcher 备份内部目录
        val launcherBackuPath =  StoragePaths.backupPath;  // 备份最终目录
        ZipUtil.zipFolder(launcherPath, launcherBackuPath, bkPath.path, false)
        // 更新任务状态
        updateCollect(bkPath, 39, 1)
    }

    override fun restore(file: FileBean) {
        var lFile = File(file.url)
        ZipUtil.unzipFile(lFile, StoragePaths.restorePath, false); //解压到恢复目录
        // The JSON files are looked up in a "launcher" folder beside the zip file. For example,
        // /x/y/launcher.zip leads to /x/y/launcher/launcher_backup.json.
        val launcherFolderPath =  lFile.parent + File.separator + "launcher"
        var backupResult = File(launcherFolderPath + File.separator + "launcher_backup.json")
        if(backupResult != null && backupResult.exists() && backupResult.length() > 0){
            // isFromBootUp picks a deferred restore through LauncherBootupReceiver instead of an
            // immediate one.
            LauncherMigrationHelper.restoreLauncher(context, backupResult.absolutePath, taskInfo.config.isFromBootUp)
        }else{
            logError("launcher file is invalid")
        }

        var sysUIResult = File(launcherFolderPath  + File.separator + "systemuitools_backup.json")
        if(sysUIResult != null && sysUIResult.exists() && sysUIResult.length() > 0){
            SysUiToolsHelper.restoreSysUiTools(context, sysUIResult.absolutePath, taskInfo.config.isFromBootUp)
        }else{
            logError("sysUITools file is invalid")
        }

        // 更新恢复信息
        taskCallback.onInsertProgress(1, 1, 100)
        // Runs even if both files were invalid, so the task always completes.
        restoreCompleted()
    }

    companion object {
        private const val TAG = "LauncherTask"
    }
}
