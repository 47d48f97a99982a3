/*
 * Describes one transfer task: its pending work keyed by integer, total byte size, lazily built
 * statistics and a connection phase guarded against concurrent writes.
 */
package app.transfer.task

import com.ixnelia.obmevo.base.logger.core.Logger3
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import token.ConnectionPhase

/**
 * TransTask represents a transfer task.
 * It is a serializable class.
 */
class TransTask<T>(val id: Int): Serializable {
    //任务待传输的文件总大小
    var taskFileBytes = 0L
    //待传输的工作队列
    var input: MutableMap<Int, T> = ConcurrentHashMap()
    val statistics by lazy {
        TransStatistics()
    }

    @Volatile
    private var state: ConnectionPhase = ConnectionPhase.INIT
    /**
     * Synchronized writes plus the volatile field let toString on other threads read the latest
     * phase; setting the same phase is a no-op.
     */
    @Synchronized
    fun setStatus(value: ConnectionPhase) {
        if (state != value) {
            Logger3.i("BX-BIZ_LINK", "TransTask", "state = $state")

            state = value
        }
    }

    override fun toString(): String {
        return "taskId:${id},workListSize:${input.size},status:$state,taskFileBytes $taskFileBytes,statistics:$statistics"
    }
}
