/*
 * Holds two shared executors created with the object. The single one runs tasks one at a time in
 * submission order, while the fixed one runs up to 16 concurrently.
 */
package com.ixnelia.obmevo.base.common.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * [ExecutorService]工具类.
 */
object ThreadPoolUtils {

    private val singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    private val fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(16)

    fun executeFixedThread(task: Runnable) {
        // The returned Future is discarded, so an exception thrown by the task stays inside it.
        fixedThreadPool.submit(task)
    }

    fun executeSingleThread(task: Runnable) {
        singleThreadPool.submit(task)
    }
}
