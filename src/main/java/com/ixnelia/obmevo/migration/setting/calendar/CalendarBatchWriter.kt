package com.ixnelia.obmevo.migration.setting.calendar

import android.content.ContentProviderOperation
import android.content.Context
import android.os.Handler
import android.os.Looper
import logging.BaseLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * Applies batches of provider operations for the calendar restore. A batch without delay is
 * applied at once on the calling thread; a delayed one is posted to the calling thread's Looper
 * (the migrator prepares one before creating writers). A failed batch is logged and dropped.
 */
class CalendarBatchWriter(context: Context) : BaseLogger("BX-MIGRATION") {

    private val resolver = context.contentResolver
    private val handler = Looper.myLooper()?.let { Handler(it) }

    fun nextToken(): Int = tokens.incrementAndGet()

    fun startBatch(
        token: Int,
        cookie: Any?,
        authority: String,
        operations: ArrayList<ContentProviderOperation>,
        delayMillis: Long
    ) {
        val apply = Runnable {
            try {
                resolver.applyBatch(authority, operations)
            } catch (e: Exception) {
                logError("[Calendar:restore] batch $token on $authority failed: $e")
            }
        }
        if (delayMillis > 0 && handler != null) {
            handler.postDelayed(apply, delayMillis)
        } else {
            apply.run()
        }
    }

    companion object {
        private val tokens = AtomicInteger()
    }
}
