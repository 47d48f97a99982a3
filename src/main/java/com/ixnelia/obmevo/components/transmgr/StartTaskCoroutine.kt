/*
 * Runs a server task unless the coroutine scope is already cancelled.
 */
package com.ixnelia.obmevo.components.transmgr

import transfer.ServerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.startTaskCoroutine(task: ServerTask) {
    ensureActive()
    task.run()
}
