package app.anchor.task

import android.content.Context
import app.anchor.AnchorCallback
import app.anchor.AnchorMonitor
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import logging.BaseLogger

class TaskDispatcher private constructor(
    val builder: Builder
) : BaseLogger(builder.logTag) {
    /*
       * The executor pool
       */
    private val executor: ThreadPoolExecutor = builder.executor ?: AnchorThreadPool.getInstance().getExecutor()

    /*
       * Stores all {@link AnchorTask}s' references which indexed by TaskName
       * Dispatcher can get the dependencies by its dependencies' name.
       *
       * 存储的是所有任务的实例，用来通过依赖的名字来开启任务依赖任务的倒数
       */
    private val taskMap: Map<String, AnchorTask> = builder.taskMap

    /*
       * Stores all {@link AnchorTask}s' dependencies' taskName and its children's info.
       */
    private val categoryTasks: Map<String, ArrayList<AnchorTask>> = builder.categoryTasks

    /*
       * The CountDownLatch helps {@link TaskDispatcher} to wait every task which is marked isNeedWait() to finish.
       */
    private val waitLatch: CountDownLatch = builder.countDownLatch

    // All main thread tasks 这些任务将在main thread上执行
    private val mainThreadTasks: List<AnchorTask> = builder.mainThreadTasks

    // All async  tasks，  这些任务将在非UI线程上执行
    private val asyncTasks: List<AnchorTask> = builder.asyncTasks

    /**
     * Fixed at construction. The completion report in notifyTaskFinished fires only when this many
     * tasks have finished.
     */
    private val taskCount: Int = builder.allTasks.size

    private val finishedCount = AtomicInteger(0)
    private var monitor: AnchorCallback? = null

    /*
       * Listeners notified when dispatching starts, when each task finishes
       * and when all tasks have finished.
       */
    private val listeners = CopyOnWriteArrayList<AnchorTaskScheduler>()

    private val statistics: AnchorMonitor = AnchorMonitor()

    fun recordTaskExecuted(taskId: Int, taskName: String, executeTime: Long) {
        statistics.logTaskCost(taskId, taskName, executeTime)
    }

    fun removeAllCallbacks() {
        logInfo("removeAllCallbacks")
        // Clears the callback of every task reachable through either map.
        taskMap.values.forEach { it.callBack = null }
        categoryTasks.values.forEach { anchorTasks ->
            anchorTasks?.forEach {
                it.callBack = null
            }
        }
    }

    fun removeCallback(callBack: AnchorTaskListener) {
        taskMap.values.forEach {
            // Matches by equals, so every task holding an equal listener loses it.
            if (it.callBack == callBack) {
                logInfo("removeCallback, $callBack")
                it.callBack = null
            }
        }
        categoryTasks.values.forEach { anchorTasks ->
            anchorTasks?.forEach {
                if (it.callBack == callBack) {
                    logInfo("removeCallback, $callBack")
                    it.callBack = null
                }
            }
        }
    }

    fun setMonitorCallback(monitorCallback: AnchorCallback) {
        monitor = monitorCallback
    }

    /*
     * 任务完成后：让依赖它的任务倒数，全部任务完成时上报统计结果
     */
    fun notifyTaskFinished(anchorTask: AnchorTask) {
        // Tasks listed under this task's name are counted down through taskMap by name. Names
        // missing there are skipped.
        val tasks = categoryTasks[anchorTask.taskName]
        tasks?.forEach {
            taskMap[it.taskName]?.countdown()
        }
        // Only needWait tasks count down, which matches the waitCount that sized this latch in
        // build.
        if (anchorTask.needWait()) waitLatch.countDown()
        // listeners is a CopyOnWriteArrayList, so this loop iterates a snapshot even if the list
        // changes meanwhile.
        listeners.forEach { it.removeTask(anchorTask.taskName) }
        // Dependents are released and listeners updated before this task counts as finished.
        if (finishedCount.incrementAndGet() == taskCount) {
            statistics.stop()
            monitor?.onElapsed(statistics.elapsedTime)
            monitor?.onResult(statistics.taskCosts)
            listeners.forEach { it.stop() }
        }
    }

    /**
     * withLogTag must be called before build, because the dispatcher reads logTag and an unset
     * lateinit throws.
     */
    class Builder : BaseLogger("BX-ANCHOR") {

        /*
         * All added tasks, in order of addition.
         */
        val allTasks: MutableList<AnchorTask> = ArrayList()

        var executor: ThreadPoolExecutor? = null
        // log tag
        lateinit var logTag: String

        var context: Context? = null

        var startTime: Long = -1

        var timeout: Long = -1

        /*
         * Stores all {@link AnchorTask}s' references which indexed by TaskName
         * Dispatcher can get the dependencies by its dependencies' name.
         *
         * 存储的是所有任务的实例，用来通过依赖的名字来决定任务依赖的倒数问题
         */
        val taskMap: MutableMap<String, AnchorTask> = HashMap()

        /*
         * Stores all {@link AnchorTask}s' dependencies' taskName and its children's info.
         */
        val categoryTasks: MutableMap<String, ArrayList<AnchorTask>> = HashMap()

        /*
         * The CountDownLatch helps {@link TaskDispatcher} to wait every task which marked isNeedWait() to finish.
         */
        lateinit var countDownLatch: CountDownLatch

        // All main thread tasks
        val mainThreadTasks = mutableListOf<AnchorTask>()

        // All async  tasks
        val asyncTasks = mutableListOf<AnchorTask>()

        var anchorTaskCreator: AnchorTaskCreator? = null
        private val waitCount: AtomicInteger = AtomicInteger()

        /**
         * Built while anchorTaskCreator is still null. withAnchorTaskCreator hands the creator
         * over later through setDelegate.
         */
        private val taskRegistry: CachedAnchorTaskCreator = CachedAnchorTaskCreator(anchorTaskCreator)

        fun withLogTag(logTag: String): Builder {
            this.logTag = logTag
            return this
        }

        fun withContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun withExecutor(executor: ThreadPoolExecutor?): Builder {
            this.executor = executor
            return this
        }

        fun withAnchorTaskCreator(anchorTaskCreator: AnchorTaskCreator): Builder {
            this.anchorTaskCreator = anchorTaskCreator
            taskRegistry.setDelegate(anchorTaskCreator)
            return this
        }

        fun addTaskWithCallBack(taskId: Int, taskName: String, taskCallBack: AnchorTaskListener?): Builder {
            // Throws AnchorTaskNotFoundException when the registry yields no task for the name.
            val task = taskRegistry.createTask(taskName)
                ?: throw AnchorTaskNotFoundException("could not find anchorTask, taskName is $taskName")
            // The callback is set before addAnchorTask so that onAdd already reaches it.
            task.callBack = taskCallBack
            task.id = taskId

            return addAnchorTask(task)
        }

        fun addAnchorTask(anchorTask: AnchorTask): Builder {
            this.anchorTask = anchorTask
            allTasks.add(anchorTask)
            anchorTask.onAdd()
            // 需要等待的任务计数
            if (anchorTask.needWait()) waitCount.incrementAndGet()
            return this
        }

        // 最近一次添加的任务
        private var anchorTask: AnchorTask? = null

        fun build() :TaskDispatcher {
            // 根据依赖关系进行排序
            val sortResult = AnchorTaskSorter.sortTasks(allTasks, taskMap, categoryTasks)

            logDebug("start: sortResult is $sortResult")

            anchorTask = null
            sortResult.forEach {
                // Each thread list keeps the sorted order.
                if (it.isRunOnMainThread()) mainThreadTasks.add(it) else asyncTasks.add(it)
            }
            // Created after all tasks are added, so the count equals the number of needWait tasks.
            countDownLatch = CountDownLatch(waitCount.get())

            return TaskDispatcher(this)
        }
    }

    // 当执行Builder.build()方法收集完task后，执行start()方法，开始执行task
    fun start(): TaskDispatcher {
        // 在任务轮询之前，进行一些监视类任务的开启
        statistics.start()
        // Monitors start before any task is submitted, so the first task's cost falls inside the
        // measured span.
        listeners.forEach { it.start() }

        // 执行子线程中的任务
        asyncTasks.forEach {
            logDebug("threadPoolExecutor -> $executor")
            // All async tasks are submitted first, so they run while the main-thread tasks below
            // execute.
            executor.execute(AnchorTaskThread(this, it))
        }
        // 执行主线程中的任务
        for (task: AnchorTask in mainThreadTasks) {
            // Runs synchronously on the caller's thread, so start returns only after every
            // main-thread task has run.
            AnchorTaskThread(this, task).run()
        }
        return this
    }
}
