/*
 * Runs one task on the current thread. It records the thread, applies the task's priority and
 * calls await, then brackets execute with onStart and onFinish and reports the elapsed
 * milliseconds to the dispatcher.
 */
package app.anchor.task

import android.os.Process
import android.os.SystemClock
import logging.BaseLogger

/**
 * Task 运行实体, 在当前线程内执行 anchorTask.
 */
class AnchorTaskThread(
    private val anchorProject: TaskDispatcher,
    private val anchorTask: AnchorTask
) :
    BaseLogger("BX-ANCHOR"), Runnable {

    override fun run() {
        try {
            anchorTask.taskThread = Thread.currentThread()
            Process.setThreadPriority(anchorTask.priority())
            anchorTask.await()
            anchorTask.onStart()
            val startTime = SystemClock.elapsedRealtime()
            anchorTask.execute()
            val elapsedTimeMS = SystemClock.elapsedRealtime() - startTime
            anchorProject.recordTaskExecuted(anchorTask.taskId, anchorTask.taskName, elapsedTimeMS)
            anchorTask.onFinish()
        } catch (e: InterruptedException) {
            logError("tid=${anchorTask.taskThread?.id},id=${anchorTask.taskId},name=${anchorTask.taskName},e=${e.message}")
            // On interruption, recordTaskExecuted is not reached here, and
            // onFinish is not called.
            anchorTask.isInterrupted = true
            val code = TaskErrorCode.INTERRUPTED
            anchorTask.onError(code.code, code.msg)
        } finally {
            // This runs after success, interruption or any other exception, so the dispatcher
            // always learns that the task ended. Exceptions other than interruption still
            // propagate afterwards.
            anchorProject.notifyTaskFinished(anchorTask)
        }
    }
}
