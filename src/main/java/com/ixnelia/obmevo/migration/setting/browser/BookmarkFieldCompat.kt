/*
 * Works out which bookmark columns to request from the browser's content provider, so that reads
 * copy fields that the migration code does not name. getKnownColumnNames is consulted to separate
 * the provider's extra columns from recognised ones. The result always starts with the fixed base
 * list, and unrecognised provider columns are appended after it.
 */
package com.ixnelia.obmevo.migration.setting.browser

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import logging.BaseLogger

/**
 * @Description: 浏览器书签字段差异兼容处理
 */
object BookmarkFieldCompat : BaseLogger("BX-MIGRATION") {

    /**
     * Base projection that is always requested. It holds 21 names, and each of them also appears
     * in the known set.
     */
    private val COLUMN_NAMES = arrayOf(
        "_id",
        "title",
        "url",
        "folder",
        "parent",
        "position",
        "insert_after",
        "deleted",
        "account_name",
        "account_type",
        "sourceid",
        "version",
        "created",
        "modified",
        "dirty",
        "sync1",
        "sync2",
        "sync3",
        "sync4",
        "sync5",
        "mapping"
    )

    /**
     * 获取已知列名
     */
    fun getKnownColumnNames(): Set<String> {
        // Adds seven names beyond the base list, from parent_source through touch_icon. A provider
        // column with one of these names is neither appended nor requested, because it is already
        // treated as known.
        return setOf(
            "_id",
            "title",
            "url",
            "folder",
            "parent",
            "position",
            "insert_after",
            "deleted",
            "account_name",
            "account_type",
            "sourceid",
            "version",
            "created",
            "modified",
            "dirty",
            "sync1",
            "sync2",
            "sync3",
            "sync4",
            "sync5",
            "mapping",
            "parent_source",
            "thumbnail",
            "favicon",
            "type",
            "host",
            "insert_after_source",
            "touch_icon"
        )
    }

    /**
     * 获取兼容的字段名
     */
    fun getCompatibleFields(bookMarksUri: Uri, context: Context): ArrayList<String> {
        val result = ArrayList<String>().apply {
            addAll(COLUMN_NAMES)
        }
        var cursor: Cursor? = null
        try {
            val basicColumnNames = getKnownColumnNames()
            // The query is made only to read the column names. When the provider puts the sort
            // order into its SQL, "NULL LIMIT 1" cuts the result to at most one row.
            cursor = context.contentResolver.query(
                bookMarksUri,
                null,
                null,
                null,
                "NULL LIMIT 1"
            )
            // Example: the provider reports _id, title, favicon and extra_x. The favicon column is
            // known, so only extra_x is added, and the result has 22 names.
            cursor?.columnNames?.toList()?.filter {
                !TextUtils.isEmpty(it) && !basicColumnNames.contains(it)
            }?.let { diffColumns ->
                result.addAll(diffColumns)
            }
        } catch (throwable: Exception) {
            // On any failure the base list is still returned, so callers always get a usable
            // projection.
            logError("getCompatibleField occur failed. Error msg : ${throwable.localizedMessage}")
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        return result
    }

}
