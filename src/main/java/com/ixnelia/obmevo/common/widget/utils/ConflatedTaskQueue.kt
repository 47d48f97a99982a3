/*
 * Runs suspend tasks one at a time and keeps at most one pending. The channel of capacity one
 * drops the older task when a newer one is sent, so send never suspends.
 */
package com.ixnelia.obmevo.common.widget.utils

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConflatedTaskQueue {
    private val taskChannel = Channel<suspend () -> Unit>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val mutex = Mutex()

    suspend fun enqueue(task: suspend () -> Unit) {
        taskChannel.send(task)
        drain()
    }

    private suspend fun drain() {
        // A caller that finds the lock held returns at once. The holder's recursive drain then
        // runs whatever is pending.
        if (mutex.isLocked || taskChannel.isEmpty) {
            return
        }

        mutex.withLock {
            taskChannel.tryReceive().getOrNull()?.invoke()
        }

        drain()
    }
}
