package app.anchor.task

/**
 * 任务调度接口
 */
interface AnchorTaskScheduler {
    /**
     * 开始调度
     */
    fun start()

    /**
     * 移除任务
     */
    fun removeTask(taskName: String)

    /**
     * 停止调度
     */
    fun stop()
}
