/*
 * Sorts tasks so each comes after every task it depends on. Tasks with no dependencies seed a FIFO
 * queue, and each task taken from it lowers its children's pending counts, queueing any child
 * whose count reaches zero. The caller's taskMap and taskChildMap are filled along the way.
 */
package app.anchor.task

import logging.BaseLogger
import java.util.ArrayDeque

/**
 * 处理 Task 之间的依赖关系
 */
object AnchorTaskSorter : BaseLogger("BX-ANCHOR") {

    /**
     * Example: A has no dependencies, B depends on A, and C depends on A and B. The counts start
     * at A0, B1, C2 with the queue [A]. Taking A drops B to 0 and C to 1; taking B drops C to 0,
     * giving A, B, C.
     */
    @JvmStatic
    fun sortTasks(
        list: List<AnchorTask>,
        taskMap: MutableMap<String, AnchorTask>,
        taskChildMap: MutableMap<String, ArrayList<AnchorTask>>
    ): List<AnchorTask> {
        // 结果
        val result = ArrayList<AnchorTask>()
        // 依赖数为 0、可以执行的任务
        val queue = ArrayDeque<AnchorTask>()
        // 缓存任务的依赖数量
        val taskDependsCount = HashMap<String, Int>()

        for (task in list) {
            val taskName = task.taskName
            if (taskDependsCount.containsKey(taskName)) {
                // Names must be unique, so a second task with the same name throws before any
                // ordering starts.
                throw AnchorTaskNotFoundException("anchorTask is repeat, anchorTask is $task, list is $list")
            }
            val dependsTaskList = task.getDependsTaskList()
            val dependsNum = dependsTaskList?.size ?: 0

            taskDependsCount[taskName] = dependsNum
            taskMap[taskName] = task
            if (dependsNum == 0) {
                queue.offer(task)
            }
        }

        for (task in list) {
            val dependsTaskList = task.getDependsTaskList()
            if (dependsTaskList != null) {
                for (depend in dependsTaskList) {
                    val value = taskChildMap[depend] ?: ArrayList()
                    value.add(task)
                    taskChildMap[depend] = value
                }
            }
        }

        for ((key, value) in taskChildMap) {
            logDebug("key is $key, value is $value")
        }

        while (!queue.isEmpty()) {
            val task = queue.pop()
            result.add(task)
            val childList = taskChildMap[task.taskName]
            if (childList != null && childList.isNotEmpty()) {
                for (child in childList) {
                    val childName = child.taskName
                    var childDependCount = taskDependsCount[childName] ?: 0
                    childDependCount--
                    if (childDependCount == 0) {
                        queue.offer(child)
                    }
                    taskDependsCount[childName] = childDependCount
                }
            }

        }
        // Tasks in a cycle, or tasks waiting on a name not in the list, never reach zero, so the
        // result comes up short and this throws.
        if (list.size != result.size) {
            throw AnchorTaskNotFoundException("Ring appeared，Please check.list is $list, result is $result")
        }
        return result
    }


}
