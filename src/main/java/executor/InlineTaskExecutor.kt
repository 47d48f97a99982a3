/*
 * Runs each work block immediately on the calling thread, and release does nothing.
 */
package executor

/**
 * 简单执行器。
 */
class InlineTaskExecutor : TaskExecutor {
    override fun execute(work: () -> Unit) {
        work.invoke()
    }

    override fun release() = Unit
}
