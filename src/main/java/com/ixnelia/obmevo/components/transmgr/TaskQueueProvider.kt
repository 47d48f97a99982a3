/*
 * Each call creates a new, empty, unbounded blocking queue for transfer slices.
 */
package com.ixnelia.obmevo.components.transmgr

import java.util.concurrent.LinkedBlockingQueue
import protocol.TransferSlice

internal object TaskQueueProvider : () -> LinkedBlockingQueue<TransferSlice?> {
    override fun invoke(): LinkedBlockingQueue<TransferSlice?> {
        return LinkedBlockingQueue<TransferSlice?>()
    }
}
