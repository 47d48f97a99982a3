/*
 * Turns an integer type code into a TaskInfo, then either attaches the caller's MigrationCallback
 * to a running task with an equal TaskInfo or gives it a new id and starts a TaskDispatcher. That
 * dispatcher uses TaskFactory to build the backup or restore task. startTask prepares sending-side
 * tasks (isNewPhone false), while restoreFile and restoreGroup prepare receiving-side ones
 * (isNewPhone true), and all three go through findTask. Running dispatchers sit in workingTaskMap
 * and fan-out callbacks in taskProxyMap, both keyed by the assigned id. release interrupts tasks,
 * empties both maps, restarts ids at 0 and deletes temporary files.
 */
package app.result

import android.app.Application
import android.content.Context
import app.anchor.AnchorCallback
import app.anchor.task.AnchorTask
import app.anchor.task.AnchorTaskCreator
import app.anchor.task.AnchorThreadPool
import app.anchor.task.TaskDispatcher
import app.migration.note.NoteTaskMigration
import app.transfer.group.TransGroup
import app.transfer.group.firstEntry
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.migration.app.AppTask
import com.ixnelia.obmevo.migration.appData.AppDataTask
import com.ixnelia.obmevo.migration.base.BackupRestoreTask
import com.ixnelia.obmevo.migration.base.CompositeTaskCallback
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.base.TaskInfo.TaskConfig
import com.ixnelia.obmevo.migration.message.calllog.CallLogTask
import com.ixnelia.obmevo.migration.message.contact.ContactsTask
import com.ixnelia.obmevo.migration.message.sms.SmsTask
import com.ixnelia.obmevo.migration.setting.account.FlymeAccountTask
import com.ixnelia.obmevo.migration.setting.alarm.AlarmTask
import com.ixnelia.obmevo.migration.setting.browser.BrowserMigrationTask
import com.ixnelia.obmevo.migration.setting.calendar.CalendarTask
import com.ixnelia.obmevo.migration.setting.launcher.LauncherTask
import com.ixnelia.obmevo.migration.setting.mail.MailAccountTask
import com.ixnelia.obmevo.migration.setting.vpn.VpnBackupTask
import com.ixnelia.obmevo.migration.setting.wallpaper.WallpaperTask
import com.ixnelia.obmevo.migration.setting.wifi.WifiTask
import com.ixnelia.obmevo.migration.utils.AppUtils2
import migration.display.DisplayBackupTask
import logging.BaseLogger
import media.DocumentTask
import media.ImageTask
import media.MovieTask
import media.MusicTask
import recorder.SoundRecorderTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 迁移任务管理器：根据文件类型创建任务并分发执行
 */
object MigrationManager : BaseLogger("BX-MIGRATION", "MigrationManager") {
    var groupId: Int? = null
    /**
     * Set while a clearUserData pass is in progress; it is reset only from the async delete's
     * completion callback or on an exception, so a second call made before then returns early.
     */
    private val isClearing = AtomicBoolean()
    private val workingTaskMap = ConcurrentHashMap<Int, TaskDispatcher>()
    private val taskProxyMap = ConcurrentHashMap<Int, CompositeTaskCallback>()
    /**
     * The context is read from Services.context on first use rather than when the object is
     * initialised.
     */
    private val applicationProvider = lazy { Services.context }
    private val application: Application by applicationProvider
    /**
     * Ids start at 0 and are handed out by findTask; reset sets the counter back to 0, so ids are
     * unique only between resets.
     */
    private val taskIdCounterProvider = lazy { AtomicInteger(0) }
    private val taskIdCounter: AtomicInteger by taskIdCounterProvider
    /**
     * 设备间迁移，指定类型和任务回调，构造任务，进入 findTask() 分发逻辑
     * taskConfig：传入的配置对象
     */
    fun startTask(type: Int, taskCallback: MigrationCallback, taskConfig: TaskConfig = TaskConfig()) {
        // Unknown types give null and fall through to the error log; clear() runs before the
        // fields below are assigned, so it cannot undo them.
        createTaskInfo(type)?.apply {
            clear()
            isNewPhone = false
            config = taskConfig
            // 短信
            if (type == 3) {
                // For type 3 the backup file name carries the SIM card id, e.g. simCardId 1 gives
                // sms1.pb.
                backupName = "sms${taskConfig.simCardId}.pb"
            }
        }?.let {
            findTask(it, taskCallback)
        } ?: run {
            // Reached only when createTaskInfo returned null, because findTask returns Unit rather
            // than null.
            logError("no matched task for type:$type ")
        }
    }

    /**
     * 清除文件系统中与迁移相关的临时数据
     */
    fun clearUserData() {
        logInfo("clearUserData, isClearing=${isClearing.get()}")
        // compareAndSet lets only one caller through while a clear is running; later callers log
        // and return.
        if (!isClearing.compareAndSet(false, true)) {
            logError("clearUserData, already running")
            return
        }
        try {
            val deleteList = mutableListOf(
                StoragePaths.appCachePath,
                StoragePaths.backupPath,
            )

            // The app-data backup directory is added for deletion only when SysUtils.isBiggerThanQ
            // is false.
            if (!SysUtils.isBiggerThanQ) {
                deleteList.add(StoragePaths.backupAppDataPath)
            }
            // App data caches are removed synchronously here, before the directory deletion
            // starts.
            AppUtils2.deleteAllAppDataCache(Services.context)

            // The flag is released in the completion lambda, so a new clear can begin only after
            // the async deletion reports back.
            FileUtils.delDirectoriesAsync(deleteList) {
                isClearing.set(false)
            }
        } catch (e: Exception) {
            logError("clearUserData, error=$e")
            isClearing.set(false)
        }
    }

    /**
     * Builds one dispatcher per TaskInfo and registers the task under taskInfo.id and
     * taskInfo.name with the proxy as its callback; TaskFactory switches on that same name to
     * build the concrete task.
     */
    fun executeTask(taskInfo: TaskInfo, proxy: CompositeTaskCallback) {
        logInfo("executeTask, $taskInfo")
        val taskDispatcher = TaskDispatcher.Builder()
            .withContext(application)
            .withLogTag("BX-MIGRATION")
            .withExecutor(AnchorThreadPool.getInstance().getExecutor())
            .withAnchorTaskCreator(TaskFactory(application, taskInfo))
            .addTaskWithCallBack(taskInfo.id, taskInfo.name, proxy)
            .build()
        // Stored before start(), so findMatchedTask and interruptTasks can already see this
        // dispatcher.
        workingTaskMap[taskInfo.id] = taskDispatcher
        taskDispatcher.logInfo("executeTask, add: ${taskInfo.id} , workingTaskMap: ${workingTaskMap.keys}")
        // task 结束后将 workingTasks 数据清理
        taskDispatcher.setMonitorCallback(object : AnchorCallback { override fun onResult(result: MutableMap<Int, Long>) {
            // Each reported task id is removed from workingTaskMap, but the matching taskProxyMap
            // entry stays until clearTasks or reset.
            result.forEach { (taskId, value) ->
                taskDispatcher.logInfo("onTaskExecuteRecord, $taskId: ${value}ms")
                taskDispatcher.logInfo("executeTask, workingTaskMap remove:$taskId, left: ${workingTaskMap.keys}")
                workingTaskMap.remove(taskId)
            }
        } })
        taskDispatcher.start()
    }

    // 在 workingTasks 中查找 taskInfo 相同的任务，返回其 taskInfo
    fun findMatchedTask(taskInfo: TaskInfo): TaskInfo? {
        logInfo("findMatchedTask, add: ${taskInfo.id} , workingTaskMap: ${workingTaskMap.keys}")
        workingTaskMap.values.forEach {
            // Uses ==, so matching follows TaskInfo's equals, and the first matching
            // BackupRestoreTask across all dispatchers is returned.
            it.builder.allTasks.forEach { it ->
                if (it is BackupRestoreTask && it.taskInfo == taskInfo) {
                    return it.taskInfo
                }
            }
        }
        return null
    }

    fun findTask(taskInfo: TaskInfo, taskCallback: MigrationCallback) {
        // find task from workingTasks
        val matchedTask = findMatchedTask(taskInfo)
        // A running equal task is shared and the new callback joins its proxy; if no proxy is
        // stored for that id, the callback is not attached at all.
        if (matchedTask != null) {
            logInfo("findTask, matched: $matchedTask")
            taskProxyMap[matchedTask.id]?.addCallback(taskCallback)
        } else {
            logInfo("findTask, new task: ${taskInfo.name}")
            val proxyCallback = CompositeTaskCallback()
            // Ids are assigned only to new tasks: the first task after reset gets 0 and the next
            // gets 1.
            taskInfo.id = taskIdCounter.getAndIncrement()
            proxyCallback.addCallback(taskCallback)
            // The proxy is stored before executeTask, so it is already present when the dispatcher
            // starts.
            taskProxyMap[taskInfo.id] = proxyCallback
            executeTask(taskInfo, proxyCallback)
        }
    }

    /**
     * Maps a type code to a TaskInfo whose name must be one that TaskFactory.createTask
     * recognises, with an optional backup file name as the third argument. Types 31 and 32 both
     * yield TaskInfo(31, "appdata"), and any unlisted code gives null.
     */
    fun createTaskInfo(fileType: Int): TaskInfo? {
        return when (fileType) {
            1 -> TaskInfo(1, "contact")
            2 -> TaskInfo(2, "calls")
            3 -> TaskInfo(3, "sms")
            44 -> TaskInfo(44, "calendar", "calendar.pb")
            13 -> TaskInfo(13, "browser", "browser_bak.zip")
            10 -> TaskInfo(10, "alarm", "alarm.pb")
            11 -> TaskInfo(11, "vpn", "vpns.pb")
            14 -> TaskInfo(14, "wall_paper", "wallpaper.zip")
            15 -> TaskInfo(15, "account", "mz_backup_account.xml")
            16 -> TaskInfo(16, "mail", "email_backup.json")
            19 -> TaskInfo(19, "note")
            20 -> TaskInfo(20, "sound_recorder")
            39 -> TaskInfo(39, "desktop", "launcher.zip")
            18 -> TaskInfo(18, "wifi", "wifi.pb")
            12 -> TaskInfo(12, "display", "display_setting.pb")
            30 -> TaskInfo(30, "app")
            31, 32 -> TaskInfo(31, "appdata")
            41 -> TaskInfo(41, "image")
            42 -> TaskInfo(42, "music")
            43 -> TaskInfo(43, "movie")
            40 -> TaskInfo(40, "document")
            else -> null
        }
    }

    // 根据任务名创建对应的备份/恢复任务
    class TaskFactory(val context: Context, val taskInfo: TaskInfo) : AnchorTaskCreator {
        /**
         * Every task built here shares this factory's context and TaskInfo, and an unrecognised
         * name returns null.
         */
        override fun createTask(taskName: String): AnchorTask? = when (taskName) {
            "contact" -> ContactsTask(context, taskInfo)
            "calls" -> CallLogTask(context, taskInfo)
            "sms" -> SmsTask(context, taskInfo)
            "desktop" -> LauncherTask(context, taskInfo)
            "note" -> NoteTaskMigration(context, taskInfo)
            "calendar" -> CalendarTask(context, taskInfo)
            "browser" -> BrowserMigrationTask(context, taskInfo)
            "alarm" -> AlarmTask(context, taskInfo)
            "vpn" -> VpnBackupTask(context, taskInfo)
            "wall_paper" -> WallpaperTask(context, taskInfo)
            "account" -> FlymeAccountTask(context, taskInfo)
            "mail" -> MailAccountTask(context, taskInfo)
            "image" -> ImageTask(context, taskInfo)
            "music" -> MusicTask(context, taskInfo)
            "movie" -> MovieTask(context, taskInfo)
            "document" -> DocumentTask(context, taskInfo)
            "sound_recorder" -> SoundRecorderTask(context, taskInfo)
            "display" -> DisplayBackupTask(context, taskInfo)
            "wifi" -> WifiTask(context, taskInfo)
            "app" -> AppTask(context, taskInfo)
            "appdata" -> AppDataTask(context, taskInfo)
            else -> null
        }
    }

    fun clearTasks() {
        // Detaches callbacks from the dispatchers and drops the proxies, but leaves workingTaskMap
        // untouched; reset empties that map afterwards.
        workingTaskMap.values.forEach { it.removeAllCallbacks() }
        taskProxyMap.clear()
    }

    /**
     * 释放接收方和发送方所使用的资源：中断每个 task，调用【reset()】清空任务列表，最后清理用户数据
     */
    @Synchronized
    fun release() {
        val startTimeMills = System.currentTimeMillis()
        logInfo("release")
        // Interrupting must come before reset, because reset empties workingTaskMap, and that map
        // is the only way interruptTasks reaches the tasks.
        interruptTasks()
        reset()
        clearUserData()
        logInfo("release, finish. time=${System.currentTimeMillis() - startTimeMills}ms")
    }

    fun removeCallback(callback: MigrationCallback) {
        // Removes the callback from each dispatcher and from every proxy, so it also stops
        // receiving events from shared tasks.
        workingTaskMap.values.forEach { it.removeCallback(callback) }
        taskProxyMap.forEach {
            it.value.callbacks.remove(callback)
        }
    }

    fun reset() {
        logInfo("reset")
        // After this, findTask numbers new tasks from 0 again.
        taskIdCounter.set(0)
        logInfo("reset, workingTaskMap clear: ${workingTaskMap.keys}")
        // Runs while workingTaskMap still holds the dispatchers, so their callbacks are removed
        // before the map is emptied.
        clearTasks()
        workingTaskMap.clear()
        taskProxyMap.clear()
    }

    /**
     * @param taskConfig 任务配置项
     */
    fun restoreFile(file: FileBean, taskCallback: MigrationCallback, taskConfig: TaskConfig = TaskConfig()) {
        logInfo("restore, file: $file")
        // Unlike startTask, clear() is not called here, and the type comes from the FileBean.
        createTaskInfo(file.type)?.apply {
            isNewPhone = true
            this.config = taskConfig
            restoreFile = file
        }?.let { findTask(it, taskCallback) }
            ?: logError("no need restore")
    }

    /**
     * 根据分组中首个文件的类型生成恢复任务，调用【findTask(taskInfo, taskCallback)】，并传入一个任务进度回调监听器
     * @param taskConfig 任务配置项
     */
    fun restoreGroup(group: TransGroup<FileBean>, taskCallback: MigrationCallback, taskConfig: TaskConfig) {
        logInfo("restore, group: $group")
        // Only the group's first entry decides the task type, while the whole group is attached as
        // restoreGroup.
        createTaskInfo(group.firstEntry().type)?.apply {
            isNewPhone = true
            this.config = taskConfig
            restoreGroup = group
        }?.let { findTask(it, taskCallback) }
            ?: logError("no need restore")
    }

    fun interruptTasks() {
        logInfo("terminate, workingTaskMap: ${workingTaskMap.keys}")
        workingTaskMap.values.forEach {
            // Only BackupRestoreTask instances are interrupted; other AnchorTask kinds are
            // skipped.
            it.builder.allTasks.forEach { it ->
                if (it is BackupRestoreTask) {
                    it.interrupt()
                }
            }
        }
    }

    fun applyGroup(groupName: String, groupId: Int) {
        // Passes the group name and id to every AppDataTask in the running dispatchers; the
        // groupId parameter does not change the groupId property.
        workingTaskMap.values.forEach {
            it.builder.allTasks.forEach { it ->
                if (it is AppDataTask) {
                    it.notifyGroupSendSuccess(groupName, groupId)
                }
            }
        }
    }
}
