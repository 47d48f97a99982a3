/*
 * Hands each work block to a TimeoutWorkHandler built from the given timeout and tag, and stops
 * that handler on release.
 */
package executor

import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler

/**
 * 超时保护执行器。
 */
class TimedTaskExecutor(
    timeout: Long = 5_000L,
    tag: String,
) : TaskExecutor {

    companion object {
        val defaultMode: Int = TimeoutWorkHandler.QUEUE_CAPACITY
    }

    private val executor = TimeoutWorkHandler(timeout, tag)

    override fun execute(work: () -> Unit) {
        executor.post(work)
    }

    override fun release() {
        executor.stop()
    }
}
