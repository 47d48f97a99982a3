/*
 * Converts a map into ContentValues and writes a list of ContentValues to a content provider in
 * batches of step. After each batch it reports running progress, and at the end it reports how
 * many rows the provider did not count as inserted.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.ixnelia.obmevo.migration.base.MigrationCallback
import logging.BaseLogger
import java.util.LinkedList

object ProviderBulkWriter : BaseLogger("BX-MIGRATION") {

    fun toContentValues(contentMap: Map<String, Any?>): ContentValues {
        val ret = ContentValues()
        for (entry in contentMap.entries) {
            // A null or any unlisted type is logged and left out.
            when (val value = entry.value) {
                is Int -> ret.put(entry.key, value)
                is Long -> ret.put(entry.key, value)
                is Short -> ret.put(entry.key, value)
                is String -> ret.put(entry.key, value)
                is Double -> ret.put(entry.key, value)
                is Float -> ret.put(entry.key, value)
                is Boolean -> ret.put(entry.key, value)
                is Byte -> ret.put(entry.key, value)
                else -> {
                    logWarn("UnSupport Type %${entry.value}")
                }
            }
        }
        return ret
    }

    @Suppress("NestedBlockDepth")
    fun bulkInsert(
        context: Context,
        uri: Uri,
        list: List<ContentValues>,
        step: Int,
        interruptCheck: () -> Unit,
        stateCallback: MigrationCallback?,
    ) {
        logInfo("bulkInsert uri: $uri , size: ${list.size}")
        val total = list.size
        var inserted = 0
        val values: LinkedList<ContentValues> = LinkedList()

        for (i in list.indices) {
            // The return value is ignored, so this can stop the insert only by throwing.
            interruptCheck()
            values.add(list[i])
            // If step is zero or less, this never matches, and all rows go into the final batch.
            if (values.size == step) {
                val cvs = values.toTypedArray()
                inserted += context.contentResolver.bulkInsert(uri, cvs)
                // Uses integer division on the count the provider returns: 250 of 1000 gives 25.
                val percent = 100 * inserted / total
                logInfo("bulkInsert inserted: $inserted , $percent%")
                stateCallback?.onInsertProgress(
                    inserted,
                    total,
                    percent
                )
                values.clear()
            }
        }
        if (values.size > 0) {
            interruptCheck()
            val cvs = values.toTypedArray()
            inserted += context.contentResolver.bulkInsert(uri, cvs)
            val percent = 100 * inserted / total
            logInfo("bulkInsert inserted: $inserted , $percent%")
            stateCallback?.onInsertProgress(
                inserted,
                total,
                percent
            )
            values.clear()
        }
        // An empty list reports 0 failed of 0.
        val failed = total - inserted
        stateCallback?.onRestoreCompleted(failed, total)
    }
}
