/*
 * Adds running and interrupting to the task listener callbacks.
 */
package app.anchor.task

/**
 * AnchorWork可做的事情，可执行任务，可监听任务状态，可中断任务
 */
interface AnchorWork : AnchorTaskListener {
    fun execute()
    fun interrupt()
}
