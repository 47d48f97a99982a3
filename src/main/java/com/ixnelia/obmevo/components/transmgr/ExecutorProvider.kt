/*
 * Each call creates a new fixed pool of two threads, owned by the caller.
 */
package com.ixnelia.obmevo.components.transmgr

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ExecutorProvider: () -> ExecutorService {
    override fun invoke(): ExecutorService {
        return Executors.newFixedThreadPool(2)
    }
}
