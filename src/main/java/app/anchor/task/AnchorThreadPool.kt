/*
 * Provides one shared, fixed-size thread pool for tasks, created lazily on the first getInstance
 * call. Core and maximum size are equal, extra work waits in an unbounded queue, and rejected work
 * is handed to a separately created cached pool.
 */
package app.anchor.task

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Start up Task thread pool, in order to control the size of the Task thread pool.
 * 核心线程数为 CPU 核心数量 - 1, 限制在 2 到 5 之间.
 * 任务被拒绝时，交给新的缓存线程池执行.
 */
class AnchorThreadPool {

    private val executor: ThreadPoolExecutor
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    private val rejectionHandler = RejectedExecutionHandler { task, rejectingExecutor ->
        runInCachedPool(
            task,
            rejectingExecutor
        )
    }

    /**
     * This runs after taskQueue and rejectionHandler are set, because Kotlin initializes
     * properties and init blocks in source order.
     */
    init {

        executor = ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            5,
            TimeUnit.SECONDS,
            taskQueue,
            Executors.defaultThreadFactory(),
            rejectionHandler
        )
        // With the 5 second keep-alive, even core threads exit after that long idle, so an idle
        // pool holds no threads.
        executor.allowCoreThreadTimeOut(true)
    }

    private val cachedExecutor: ExecutorService =
        Executors.newCachedThreadPool(Executors.defaultThreadFactory())

    fun getExecutor(): ThreadPoolExecutor {
        return executor
    }

    companion object {
        private val poolInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AnchorThreadPool()
        }

        fun getInstance(): AnchorThreadPool {
            return poolInstance
        }

        private val CORE_POOL_SIZE: Int
        private val MAX_POOL_SIZE: Int
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

        init {
            // Example: 8 CPUs give min(7, 5) = 5 threads, while 2 CPUs give min(1, 5) = 1, which
            // is raised to 2.
            CORE_POOL_SIZE = max(2, min(CPU_COUNT - 1, 5))
            MAX_POOL_SIZE = CORE_POOL_SIZE
        }

        private fun runInCachedPool(runnable: Runnable, executor: ThreadPoolExecutor?) {
            Executors.newCachedThreadPool().execute(runnable)
        }
    }

}
