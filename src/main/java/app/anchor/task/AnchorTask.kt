package app.anchor.task

import java.util.concurrent.CountDownLatch
import logging.BaseLogger

/**
 * Base class of a task that may depend on other tasks by name, waits for them through a
 * CountDownLatch and reports add, start and error events to its callback.
 */
abstract class AnchorTask(
        // The unique name of this anchorTask
        private val name: String, logTag: String = "BX-ANCHOR", clzName: String) : AnchorWork, BaseLogger(logTag, clzName) {
    // Listener notified when the task is added, started or reports an error
    var callBack: AnchorTaskListener? = null
    // The CountDownLatch of the task complete  count equal to its dependencies' size.
    private lateinit var countDownLatch: CountDownLatch
    // Names of the tasks which I depend on
    private val dependList: MutableList<String> = ArrayList()  // 我依赖的任务
    // The thread running the task
    var taskThread: Thread? = null
    // Whether the task has been marked as interrupted
    var isInterrupted: Boolean = false
    // Error message set by notifyError
    private var errorMsg: String? = null

    /**
     * Stays Int.MIN_VALUE until notifyError is called.
     */
    private var errorCode = Int.MIN_VALUE

    fun getDependsTaskList(): List<String> = dependList

    // The unique identify of this anchorTask
    open val taskName: String get() = name

    /**
     * Example: id 3 and name "init" give the log tag "3-init". id defaults to -1.
     */
    open val taskId: Int get() = id
    // The tag is for log print.
    val tag get() = "${taskId}-${taskName}" // 任务在日志中的tag

    // Is this task should run in main thread
    open fun isRunOnMainThread(): Boolean = false

    // Is the AnchorGroup should wait until this anchorTask call complete
    open fun needWait(): Boolean = true

    // The priority of this task
    open fun priority(): Int = -2
    // Whether this task needs to be interrupted
    open fun needInterrupt() = true

    // 声明本任务依赖名为taskName的任务
    fun afterTask(taskName: String) {
        dependList.add(taskName)
    }

    fun notifyError(errorCode: Int, msg: String) {
        this.errorCode = errorCode
        this.errorMsg = msg
    }

    override fun onAdd() = callBack?.onAdd() ?: Unit

    fun onFinish() {
        // onError is called only when notifyError has set a message.
        errorMsg?.let { callBack?.onError(errorCode, it) }
    }

    override fun onStart() = callBack?.onStart() ?: Unit
    // helper method
    // 等待依赖的所有任务完成
    fun await() {
        tryToInitCountDown()
        // Blocks until each dependency has called countdown. With no dependencies the latch starts
        // at zero and returns at once.
        countDownLatch.await()
    }

    fun countdown() {
        tryToInitCountDown()
        countDownLatch.countDown()
    }

    private fun getListSize(): Int = getDependsTaskList().size

    // 初始化CountDownLatch（依赖数多少，它的值为多少）
    @Synchronized
    private fun tryToInitCountDown() {
        // Sized once from dependList on the first await or countdown, so dependencies added
        // afterwards are not counted. Synchronized so concurrent first calls share one latch.
        if (!::countDownLatch.isInitialized) countDownLatch = CountDownLatch(dependList.size)
    }

    var id: Int = -1

    override fun toString(): String {
        return "AnchorTask(id='${id}',name='${name}',dependList is ${dependList})"
    }
}
