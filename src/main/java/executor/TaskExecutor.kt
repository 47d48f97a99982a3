package executor

/**
 * 任务执行器契约。
 */
interface TaskExecutor {
    /**
     * 执行任务。
     */
    fun execute(work: () -> Unit)

    /**
     * 释放执行器资源。
     */
    fun release()
}
