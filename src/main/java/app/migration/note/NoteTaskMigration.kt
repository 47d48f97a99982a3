package app.migration.note

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import app.result.ErrorCode
import app.result.MigrationManager
import app.result.StoragePaths
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.migration.app.AppCollector
import com.ixnelia.obmevo.migration.appData.AppDataTask
import com.ixnelia.obmevo.migration.appData.AppDataWorker
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.AppUtils2
import com.ixnelia.obmevo.migration.utils.AppDataOperator as SystemBackupApi
import java.io.File

class NoteTaskMigration(context: Context, taskInfo: TaskInfo) :
    AppDataTask(context, taskInfo, "NoteTask") {
    private val restoreTodoList = true

    @Suppress("PrivatePropertyName")
    private val tagFileName = "tagReadTodoList"

    override fun isCustom(): Boolean {
        return true
    }

    override fun backup() {
        logInfo("note backup")
        val appInfo = AppCollector.getAppInfo(context, "com.meizu.notepaper", interruptCheck = interruptCheck)
        if (appInfo == null) {
            notifyError(ErrorCode.APP_DATA_NOT_INSTALLED)
            return
        }
        val worker = AppDataWorker(context, taskCallback, interruptCheck = interruptCheck)
        currentTransfer = worker
        val data = worker.collectOneApp(appInfo).toMutableList()
        logInfo("backup isRestoreTodolist:$restoreTodoList")
        if (restoreTodoList) {
            collectTodoList(data)
        }
        for (item in data) {
            item.type = 19
        }
        logInfo("file count:${data.size}")
        updateCollect(appInfo.packageName, data, 1)
    }

    override fun restoreBeforeComplete() {
        logInfo("restoreBeforeComplete:$restoreTodoList")
        if (!restoreTodoList) {
            return
        }

        logInfo("do restoreBeforeComplete")
        // The refresh broadcast is sent after restoreTodoList returns whether or not it succeeded,
        // because its failures are caught inside.
        restoreTodoList()
        notifyNoteRefresh()
    }

    private fun restoreTodoList() {
        try {
            val todoPath = AppUtils2.getAppDataPath("com.meizu.todolist")
            val todoAppDataDir = todoPath + File.separator + "com.meizu.todolist"
            val todoDataFile = File(todoAppDataDir)
            if (!todoDataFile.exists()) {
                logInfo("restoreTodoList error datafile not exit:${todoDataFile.absolutePath}")
                return
            }

            // A null groupId maps to -1 and stops the restore here.
            val remoteOsVersion = getRemoteOsVersion()
            if (remoteOsVersion < 0) {
                logInfo("restoreTodoList remoteOsVersion error:$remoteOsVersion")
                return
            }

            val isBigThanT = remoteOsVersion >= 33
            if (!SystemBackupApi.isMeizuAboveT()) {
                // * -> F9
                logInfo("* -> f9 不能恢复代办 :$remoteOsVersion")
                AppUtils2.restoreAppData("com.meizu.todolist")
                return
            }
            if (isBigThanT) {
                //F10 -> F10
                logInfo("f10 -> f10")
                // The tag check must come before renameTodoDataDir, because the rename moves the
                // directory that holds the tag file; the check also deletes the tag so it is not
                // cloned into the note package.
                val todoDataPath = todoDataFile.absolutePath

                // 检测对端是否打开过备忘录，未打开过才需要把代办的android/data数据恢复到笔记
                val isNoteReadTodo = isRemoteNoteReadTodo(todoDataPath)

                // 1. 把代办的数据目录重命名为笔记的，并拷贝到笔记的 user_de 目录
                renameTodoDataDir(todoDataFile, "com.meizu.todolist")
                logInfo("isNoteReadTodo:$isNoteReadTodo")
                if (!isNoteReadTodo) {
                    logInfo("发送端未打开过笔记，需要恢复代办android/data数据到笔记")
                    // 2. 把代办的android/data数据拷贝到笔记
                    restoreAndroidDataTodoToNote()
                }
            } else {
                // F9 -> F10
                logInfo("f9 -> f10")
                // 1. 把代办的数据目录重命名为笔记的，并拷贝到笔记的 user_de 目录
                renameTodoDataDir(todoDataFile, "com.meizu.todolist")
                // 2. 把代办的android/data数据拷贝到笔记
                restoreAndroidDataTodoToNote()
            }

        } catch (e: Exception) {
            // Any failure ends the restore with only this log, and restoreBeforeComplete still
            // sends the refresh broadcast.
            logInfo("restoreTodoList error:$e")
        }
    }

    // 把代办数据目录重命名为笔记的，并拷贝到笔记的 user_de 目录
    private fun renameTodoDataDir(todoDataFile: File, pkgName: String) {
        logInfo("rename before:${todoDataFile.absolutePath}")
        val targetName = todoDataFile.parentFile.absolutePath + File.separator + "com.meizu.notepaper"
        val result = todoDataFile.renameTo(File(targetName))
        logInfo("rename after result:$result --- $targetName")
        val clonePath = todoDataFile.parentFile.absolutePath
        // Copies from the parent directory, not from the renamed folder itself.
        AppUtils2.cloneAppData(context, clonePath, "/data/user_de/0/com.meizu.notepaper")
        // 恢复代办的android，data数据
        AppUtils2.restoreAppData(pkgName)
    }


    private fun restoreAndroidDataTodoToNote() {
        logInfo("restoreAndroidDataTodo2Note")
        // 恢复代办数据
        val androidDataPath = StoragePaths.androidDataPath
        val fromPath = androidDataPath + File.separator + "com.meizu.todolist"
        val toPath = androidDataPath + File.separator + "com.meizu.notepaper"
        FileUtils.copyDirData(File(fromPath), File(toPath))
        AppUtils2.fixSdCardData(listOf(toPath))
    }

    private fun addTodoListToBackup(data: MutableList<FileBean>) {
        try {
            logInfo("addTodoList start")
            val appInfo = AppCollector
                .getAppInfo(context, "com.meizu.todolist", interruptCheck = interruptCheck)?.apply {
                    val oldDataDir = dataDataDir
                    dataDataDir = "/data/user_de/0/com.meizu.todolist"
                    logInfo("oldDataDir:$oldDataDir and now dataDataDir:${dataDataDir}")
                }
            if (appInfo == null) {
                logInfo("note app is null")
                return
            }
            // If collectOneApp or the !! throws, addAll never runs, so the list is left unchanged
            // and only the error is logged.
            data.addAll(currentTransfer!!.collectOneApp(appInfo))
            logInfo("addTodoList over")
        } catch (e: Exception) {
            logInfo("addTodoList error:$e")
        }
    }

    private fun collectTodoList(data: MutableList<FileBean>) {
        logInfo("collectTodoList")
        val remoteOsVersion = getRemoteOsVersion()
        val isBigThanT = remoteOsVersion >= 33
        if (!isBigThanT) {
            logInfo("* -> f9 不支持代办数据传输:$remoteOsVersion")
            return
        }

        if (SystemBackupApi.isMeizuAboveT() && hasTodoDataInNote()) {
            logInfo("collectTodoList F10（打开过） -> F10")
            backupTodoListData(data)
        } else {
            logInfo("collectTodoList F9，F10（未打开） -> F10")
            addTodoListToBackup(data)
        }
    }

    // 把笔记 user_de 下的代办数据拷贝到备份目录
    private fun backupTodoListData(data: MutableList<FileBean>) {
        logInfo("backupNoteDe")

        var backupDestDir = ""
        backupDestDir = if (SysUtils.isBiggerThanQ) {
            AppUtils2.getAppDataPath("com.meizu.todolist") + File.separator + "com.meizu.todolist"
        } else {
            AppUtils2.getAppCachePath("com.meizu.todolist") + File.separator + "com.meizu.todolist"
        }
        FileUtils.makeDirInSdcard(File(backupDestDir))

        // 拷贝笔记 user_de 下的代办数据到备份目录
        AppUtils2.cloneAppData(
            context,
            "/data/user_de/0/com.meizu.notepaper",
            backupDestDir
        )

        // Size is taken after the clone so it covers the copied files; the tag file created below
        // is not counted.
        val impreciseSize = FileUtils.getFileLength(backupDestDir)
        logInfo("backupDestDir:$backupDestDir and impreciseSize:$impreciseSize")

        val key = "com.meizu.todolist"
        val eventData = FileBean(backupDestDir, impreciseSize, key, 31)
        data.add(eventData)

        // 打一个备忘录读取过代办的标签文件
        createTagFile(backupDestDir)
    }

    private fun createTagFile(backupDestDir: String) {
        try {
            logInfo("createTagFile")
            // isRemoteNoteReadTodo on the receiving side looks for this same file name inside the
            // received directory.
            val tagFilePath = backupDestDir + File.separator + "$tagFileName.txt"
            val tagFile = File(tagFilePath)
            // createNewFile leaves an existing file in place; errors are only logged and the
            // backup entry already added stays in the list.
            tagFile.createNewFile()
            logInfo("createTagFile over:${tagFile.absolutePath}:${tagFile.exists()}")
        } catch (e: Exception) {
            logError("tagFile error :$e")
        }
    }

    internal fun getRemoteOsVersion(): Int {
        // A null groupId becomes -1, which restoreTodoList treats as an error and collectTodoList
        // treats as below the 33 threshold.
        return MigrationManager.groupId ?: -1
    }

    private fun hasTodoDataInNote(): Boolean {
        try {
            val uri = Uri.parse("content://com.meizu.todolist.provider/todos")
            val c: Cursor? = context.getContentResolver()
                .query(uri, null, "", null, null)
            var result = false
            if (c != null) {
                logInfo("isHaveTodoDataInNote count:${c.count}")
                result = (c.count > 0)
                val count = c.count
                // The count is read before the cursor is closed; a null cursor or an exception
                // yields false.
                IOUtils.closeQuietly(c)
                logInfo("isHaveTodoDataInNote count:$count")
            }
            logInfo("isHaveTodoDataInNote result:$result")
            return result
        } catch (e: Exception) {
            logError("isHaveTodoDataInNote error :$e")
        }
        return false

    }

    /**
     * Returns whether the tag file exists in the given directory; with the default isDeleteTagFile
     * it also deletes it, so a second call returns false.
     */
    private fun isRemoteNoteReadTodo(backupDestDir: String, isDeleteTagFile: Boolean = true): Boolean {
        try {
            val tagFilePath = backupDestDir + File.separator + "$tagFileName.txt"
            logInfo("isRemoteNoteReadTodo:${tagFilePath}")
            val tagFile = File(tagFilePath)
            val exist = tagFile.exists()
            if (isDeleteTagFile && exist) {
                tagFile.delete()
            }
            return exist
        } catch (e: Exception) {
            logError("isRemoteNoteReadTodo:$e")
        }
        return false
    }

    private fun notifyNoteRefresh() {
        logInfo("notifyNoteRefresh")
        try {
            val intent = Intent("flyme.intent.action.TODO_DATA_REFRESH")
            // The explicit package limits delivery to the note package, and
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach that app even when it is in
            // the stopped state.
            intent.setPackage("com.meizu.notepaper")
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            logError("notifyNoteRefresh:$e")
        }
    }

}
