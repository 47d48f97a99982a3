package app.transfer.task

import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business_base.link.TransFile
import java.util.concurrent.ConcurrentHashMap
import logging.BaseLogger

/**
 * TransTaskManager is a utility object class that manages a collection of tasks.
 * Each task in the TransTaskManager is represented by a TransTask instance.
 * This class provides methods to add, retrieve, and remove TransTask instances based on their task ID.
 * The tasks are stored in a ConcurrentHashMap to ensure thread-safe access.
 */
object TransTaskManager  : BaseLogger("BX-TRANSMGR", "TaskManager") {
    private val tasks = ConcurrentHashMap<Int, TransTask<TransGroup<TransFile>>>()
    fun addTask(task: TransTask<TransGroup<TransFile>>) {
        logVerbose(" add task${task.id}")
        // A task whose id is already present replaces the earlier task.
        tasks[task.id] = task
    }

    fun getTask(taskId: Int): TransTask<TransGroup<TransFile>>? {
        logVerbose("get task${taskId}")
        // Returns null when no task has this id, including after removeTask.
        return tasks[taskId]
    }

    fun removeTask(task: TransTask<TransGroup<TransFile>>) {
        logInfo("remove task${task.id}")
        // Removal goes by id, so it drops whichever task holds that id, even a different instance.
        tasks.remove(task.id)
    }

}
