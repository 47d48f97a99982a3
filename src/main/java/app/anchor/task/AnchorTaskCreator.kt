package app.anchor.task

/**
 * 创建 AnchorTask
 */
interface AnchorTaskCreator {
    /**
     * 根据 taskName 创建相应的任务
     */
    fun createTask(taskName: String): AnchorTask?
}
