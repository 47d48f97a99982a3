/*
 * Coroutine latch: each countDown sends into a channel buffered to count, and await returns after
 * receiving count items, then closes the channel.
 */
package com.ixnelia.obmevo.base.common.utils

import kotlinx.coroutines.channels.Channel

/**
 * 协程使用的计数类
 */
class CoroutineCountDownLatch(val count: Int) {

    private val channel = Channel<Int>(count)

    suspend fun await() {
        repeat(count) {
            channel.receiveCatching()
        }
        channel.close()
    }

    suspend fun countDown() {
        channel.send(0)
    }
}
