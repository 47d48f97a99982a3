package com.ixnelia.obmevo.migration.base

import app.result.StoragePaths
import app.transfer.group.TransGroup
import app.transfer.group.counter
import java.io.File
import java.util.Vector

/**
 * One migration task: its file type and name, the side it runs on (isNewPhone), where its backup
 * file goes, the file or group to restore, and the groups the backup collected for sending.
 * Two infos are equal when they ask for the same work (type, name, file, side, restore data), so a
 * repeated request joins the running task.
 */
class TaskInfo @JvmOverloads constructor(
    val type: Int,
    val name: String,
    var backupName: String = "",
) {
    var id: Int = -1
    var isNewPhone: Boolean = false
    var config: TaskConfig = TaskConfig()
    var restoreFile: FileBean? = null
    var restoreGroup: TransGroup<FileBean>? = null
    var backupPath: String = StoragePaths.backupPath

    /** The groups collected by the backup, handed to the sender. */
    val collectItems: MutableList<TransGroup<FileBean>> = java.util.Collections.synchronizedList(ArrayList())

    val backupFilePath: String
        get() = backupPath + File.separator + backupName

    fun clear() {
        collectItems.clear()
    }

    /** One group holding the given files under [name]. */
    fun addGroup(name: String, files: List<FileBean>, count: Int) {
        val entries = Vector(files)
        collectItems.add(TransGroup(counter.getAndIncrement(), name, files.sumOf { it.size }, entries))
    }

    /** One group holding the single file [file] under [name]. */
    fun addFile(name: String, file: FileBean, count: Int) {
        addGroup(name, listOf(file), count)
    }

    /** Each file becomes a group of its own, named after the file. */
    fun addFiles(files: List<FileBean>, interruptCheck: () -> Unit) {
        for (file in files) {
            interruptCheck()
            addFile(file.name ?: File(file.url).name, file, 1)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskInfo) return false
        return type == other.type && name == other.name && backupName == other.backupName &&
                isNewPhone == other.isNewPhone && restoreFile == other.restoreFile &&
                restoreGroup?.id == other.restoreGroup?.id
    }

    override fun hashCode(): Int = 31 * type + name.hashCode()

    override fun toString(): String {
        return "TaskInfo(id=$id, type=$type, name=$name, backupName=$backupName, isNewPhone=$isNewPhone, " +
                "restoreFile=$restoreFile, restoreGroup=${restoreGroup?.id}, collectItems=${collectItems.size})"
    }

    /**
     * Options a caller passes with a task: the SIM whose messages are backed up, the apps whose data
     * is sent, another backup folder, and whether the restore was deferred to the boot-up.
     */
    class TaskConfig {
        var backupPath: String? = null
        var simCardId: String? = null
        var appList: List<AppDataSelectBean> = emptyList()
        var isFromBootUp: Boolean = false

        override fun toString(): String {
            return "TaskConfig(backupPath=$backupPath, simCardId=$simCardId, appList=${appList.size}, isFromBootUp=$isFromBootUp)"
        }
    }
}
