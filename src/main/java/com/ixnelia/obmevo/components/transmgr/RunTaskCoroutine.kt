/*
 * Runs a client task, removes it from the manager's closables, and passes its state and message to
 * the optional callback, parsing the data as a PushMessage only when the state is RECEIVED.
 */
package com.ixnelia.obmevo.components.transmgr

import message.PushMessage
import task.TaskResult
import task.TaskState
import transfer.ClientTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.runTaskCoroutine(
    task: ClientTask,
    manager: TransManager,
    callback: ((TaskResult<PushMessage>) -> PushMessage)?
) {
    ensureActive()
    val talkResult: TaskResult<*> = task.run()
    manager.closables.remove(task)
    manager.logVerbose("talk() finished with result $talkResult")
    // Skips the callback if cancelled while the task ran.
    ensureActive()
    callback?.invoke(
        TaskResult<PushMessage>(
            talkResult.state, talkResult.message,
            if (talkResult.state == TaskState.RECEIVED) PushMessage.parseFrom(talkResult.data as ByteArray?) else null
        )
    )
}
