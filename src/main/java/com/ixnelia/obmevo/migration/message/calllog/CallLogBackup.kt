package com.ixnelia.obmevo.migration.message.calllog

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CallLog
import com.google.gson.reflect.TypeToken
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.utils.GsonHolder
import com.ixnelia.obmevo.migration.utils.ProviderBulkWriter
import logging.BaseLogger
import java.io.File

/**
 * Writes the call log into slice files of at most step calls each (JSON lists of column maps) and
 * inserts them back on the new phone; calls already in the log (same number, date and type) are
 * skipped and count as restored.
 */
object CallLogBackup : BaseLogger("BX-MIGRATION", "CallLogBackup") {

    private val columns = arrayOf(
        CallLog.Calls.NUMBER,
        CallLog.Calls.DATE,
        CallLog.Calls.DURATION,
        CallLog.Calls.TYPE,
        CallLog.Calls.NEW,
        CallLog.Calls.IS_READ,
        CallLog.Calls.CACHED_NAME,
        CallLog.Calls.CACHED_NUMBER_TYPE,
        CallLog.Calls.CACHED_NUMBER_LABEL,
        CallLog.Calls.COUNTRY_ISO,
        CallLog.Calls.NUMBER_PRESENTATION
    )

    private class RowListType : TypeToken<List<HashMap<String, Any>>>()

    /** Returns the number of calls read; no slice is written when the log is empty. */
    fun backup(context: Context, dirPath: String, step: Int, interruptCheck: () -> Unit): Int {
        FileUtils.deleteFolder(dirPath)
        val cursor = context.contentResolver.query(
            CallLog.Calls.CONTENT_URI, columns, null, null, CallLog.Calls.DATE + " ASC"
        )
        if (cursor == null) {
            logError("[calllog:backup] cursor is null")
            return 0
        }
        var count = 0
        try {
            val slice = ArrayList<Map<String, Any>>()
            var sliceIndex = 0
            while (cursor.moveToNext()) {
                interruptCheck()
                slice.add(readRow(cursor))
                count++
                if (slice.size >= step || cursor.isLast) {
                    writeSlice(dirPath, sliceIndex++, slice)
                    slice.clear()
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        logInfo("[calllog:backup] count: $count")
        return count
    }

    private fun readRow(cursor: Cursor): Map<String, Any> {
        val row = HashMap<String, Any>()
        for (i in columns.indices) {
            when (cursor.getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> row[columns[i]] = cursor.getLong(i)
                Cursor.FIELD_TYPE_STRING -> row[columns[i]] = cursor.getString(i)
                Cursor.FIELD_TYPE_FLOAT -> row[columns[i]] = cursor.getDouble(i)
            }
        }
        return row
    }

    private fun writeSlice(dirPath: String, index: Int, rows: List<Map<String, Any>>) {
        val file = FileUtils.makefile(dirPath + File.separator + "calllog_$index.json", true)
        file.writeText(GsonHolder.getGson().toJson(rows))
    }

    /**
     * Restores every slice of the folder; successHandler gets the failed calls and count once all
     * slices are done. Nothing is reported when the folder is missing or count is 0.
     */
    fun restore(
        context: Context,
        path: String,
        count: Int,
        insertSize: Int,
        interruptCheck: () -> Unit,
        callback: MigrationCallback?,
        successHandler: (Int, Int) -> Unit
    ) {
        val folder = File(path)
        if (!folder.isDirectory || count == 0) {
            logError("[calllog:restore] no data in $path, count: $count")
            return
        }
        val existing = readExisting(context)
        var done = 0
        var failed = 0
        folder.listFiles()?.sortedBy { it.name }?.forEach { file ->
            interruptCheck()
            val rows: List<HashMap<String, Any>> =
                GsonHolder.getGson().fromJson(file.readText(), RowListType().type) ?: emptyList()
            val values = ArrayList<ContentValues>()
            rows.forEach { row ->
                val cv = ProviderBulkWriter.toContentValues(row)
                if (existing.contains(keyOf(cv))) done++ else values.add(cv)
            }
            val sliceCallback = object : MigrationCallback {
                override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
                    callback?.onInsertProgress(done + inserted, count, (done + inserted) * 100 / count)
                }

                override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
                    failed += failedCount
                    done += totalCount
                }
            }
            ProviderBulkWriter.bulkInsert(context, CallLog.Calls.CONTENT_URI, values, insertSize, interruptCheck, sliceCallback)
        }
        logInfo("[calllog:restore] finished, failed: $failed, total: $count")
        successHandler(failed, count)
    }

    private fun keyOf(cv: ContentValues): String =
        "${cv.getAsString(CallLog.Calls.NUMBER)}|${cv.getAsLong(CallLog.Calls.DATE)}|${cv.getAsInteger(CallLog.Calls.TYPE)}"

    private fun readExisting(context: Context): Set<String> {
        val keys = HashSet<String>()
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE), null, null, null
        )?.use { c ->
            while (c.moveToNext()) keys.add("${c.getString(0)}|${c.getLong(1)}|${c.getInt(2)}")
        }
        return keys
    }
}
