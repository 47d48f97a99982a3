/*
 * Holds one shared FINISHED result with null data, which receive returns when the stream ends
 * before a header field.
 */
package transfer

import chunk.ChunkWriter
import task.TaskResult
import task.TaskState

object TransferResults {
    val END_OF_STREAM_RESULT: TaskResult<ChunkWriter> = TaskResult(
        TaskState.FINISHED,
        "reach the end of stream",
        null
    )
}
