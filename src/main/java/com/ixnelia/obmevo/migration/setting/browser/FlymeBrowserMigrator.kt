/*
 * Reads bookmarks and settings from the Flyme browser's content provider and writes them back,
 * merging with rows already present. readBookmarks turns each row into ContentValues through
 * parseCursorRow. restoreBookmarks filters rows with isValidBookmark and inserts folders before
 * bookmarks, so old parent ids can be remapped to new ones. For each row, restoreBookmark builds a
 * selection and looks for an existing match with findSameBookmark. On a match it updates the title
 * and position, and otherwise it inserts a new row. Settings are moved either as a parsed row or
 * as raw bytes from the settings URI.
 */
package com.ixnelia.obmevo.migration.setting.browser

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import java.io.InputStream
import logging.BaseLogger

/**
 * @Description: Flyme 浏览器数据迁移器
 */
class FlymeBrowserMigrator(
    private val context: Context
) : BaseLogger("BX-LOGGER") {

    /**
     * The selection matches url, parent and both account fields, and only counts rows that are not
     * deleted. Folders add a sourceid placeholder, which findSameBookmark fills from
     * selectionArgs. Example for a bookmark with url "a", parent "3" and no account: ( ( url = 'a'
     * ) AND ( parent = '3' ) AND ( account_name IS NULL ) AND ( account_type IS NULL )AND deleted
     * = 0 ).
     */
    fun buildBookmarkSelection(
        url: String?,
        parent: String?,
        isFolder: Boolean,
        accountName: String?,
        accountType: String?,
    ): String {
        val selection = buildString {
            append("( ")
            append(buildColumnClause("url", url))
            append(" AND ")
            append(buildColumnClause("parent", parent))
            append(" AND ")
            append(buildColumnClause("account_name", accountName))
            append(" AND ")
            append(buildColumnClause("account_type", accountType))
            if (isFolder) {
                append(" AND  sourceid=?  AND deleted = 0 ) ")
            }else{
                append("AND deleted = 0 ) ")
            }
        }
        return selection
    }

    /**
     * A null value becomes IS NULL, because "= NULL" never matches in SQL. Other values are quoted
     * and escaped by sqlEscapeString.
     */
    fun buildColumnClause(columnName: String?, value: String?): String {
        if (columnName == null) return ""

        return if (value == null) {
            "( $columnName IS NULL )"
        } else {
            " ( $columnName = ${DatabaseUtils.sqlEscapeString(value)} ) "
        }
    }

    fun readBookmarks(): List<ContentValues> {
        logInfo("start fetch browser bookmarks.")
        val result = mutableListOf<ContentValues>()
        var cursor: Cursor? = null
        try {
            val compatibleFields =
                BookmarkFieldCompat.getCompatibleFields(BOOKMARKS_URI, context).toTypedArray()
            // The projection comes from BookmarkFieldCompat, which may include provider-specific
            // columns beyond the base list.
            cursor = context.contentResolver.query(BOOKMARKS_URI, compatibleFields, null, null, null)
            if (cursor?.moveToFirst() == true) {
                do {
                    val row = cursor!!.parseCursorRow()
                    logDebug("fetch bookmarks parseColumn contentValue:${row.toString()}")
                    // A row whose every column is NULL produces empty ContentValues and is
                    // dropped.
                    if (row.size() > 0) {
                        result.add(row)
                    }
                } while (cursor!!.moveToNext())
                logInfo("parseColumn end. process count:${cursor?.count}")
            }
        } catch (throwable: Throwable) {
            logError("fetch browser bookmarks failed. $throwable")
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        return result
    }

    fun readSettings(): ContentValues? {
        logInfo("start fetch browser settings.")
        var result: ContentValues? = null
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(SETTINGS_URI, null, null, null, null)
            // Only the first settings row is read.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.parseCursorRow()
                logDebug("fetch browser setting parseColumn contentValue:${result.toString()}")
            }
        } catch (throwable: Throwable) {
            logError("fetch browser setting failed. $throwable")
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        return result
    }

    fun findSameBookmark(selection: String, sourceId: String?): Map<String, String> {
        val result = mutableMapOf<String, String>()
        var cursor: Cursor? = null
        // The args are null when there is no sourceId, so bookmark selections, which have no
        // placeholder, receive no arguments.
        val selectionArgs = sourceId?.let { arrayOf(it) }
        try {
            cursor = context.contentResolver.query(
                Uri.parse("content://com.meizu.flyme.browser/bookmarks"),
                arrayOf("_id", "title", "sourceid"),
                selection,
                selectionArgs,
                null
            )
            // Only the first matching row is used. An empty map means no match was found or the
            // query failed, and restoreBookmark treats both cases as "insert".
            if (cursor != null && cursor.moveToFirst()) {
                //取出当前数据
                result["_id"] = cursor.getString(0)
                result["title"] = cursor.getString(1)
                result["sourceid"] = cursor.getString(2)
            }
        } catch (throwable: Throwable) {
            logError("findSameBookmarkTitleAndId failed. Msg:${throwable.localizedMessage}")
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        return result
    }

    fun insertBookmark(cv: ContentValues): Uri? {
        // Removing _id lets the provider assign a new id, so an existing row with that id is not
        // collided with. This also mutates the caller's values.
        cv.remove("_id")
        return context.contentResolver.insert(BOOKMARKS_URI, cv)
    }

    fun isFolderTag(folderTag: Int) = folderTag == 1

    /**
     * NULL columns are left out entirely rather than stored as null, so later getAs* calls return
     * null for them. Integer columns are stored as Long, and getAsInteger converts them back.
     */
    fun Cursor.parseCursorRow(): ContentValues {
        val row = ContentValues()
        val columnNames = this.columnNames
        for (name in columnNames) {
            if (name.isNullOrBlank()) {
                continue
            }
            val index = getColumnIndex(name)
            val type = getType(index)
            when (type) {
                Cursor.FIELD_TYPE_NULL -> {
                    logInfo("ignore. type is null")
                }

                Cursor.FIELD_TYPE_INTEGER -> {
                    row.put(name, getLong(index))
                }

                Cursor.FIELD_TYPE_FLOAT -> {
                    row.put(name, getFloat(index))
                }

                Cursor.FIELD_TYPE_STRING -> {
                    getString(index)?.let { row.put(name, it) }
                }

                Cursor.FIELD_TYPE_BLOB -> {
                    row.put(name, getBlob(index))
                }

                else -> {
                    logError("UnSupport type . ${getType(index)}")
                }
            }
        }
        return row
    }

    /**
     * A row without a folder value is rejected. A non-folder (0) needs both a title and a url, and
     * a folder (1) needs only a title. Any other folder value passes.
     */
    fun isValidBookmark(cv: ContentValues?): Boolean {
        if (cv == null || cv.size() <= 0) {
            logWarn("not a valid bookmark $cv")
            return false
        }

        val title = cv.getAsString("title")
        val url = cv.getAsString("url")
        val folder = cv.getAsInteger("folder") ?: return false

        return when {
            (title.isNullOrEmpty() || url.isNullOrEmpty()) && folder == 0 -> {
                logWarn("not a valid bookmark $cv")
                false
            }

            title.isNullOrEmpty() && folder == 1 -> false

            else -> true
        }
    }

    /**
     * 恢复书签数据
     * @param contentList 待恢复书签内容
     * @param eachFinished 每个数据库操作完成后回调
     */
    fun restoreBookmarks(
        contentList: List<ContentValues>,
        eachFinished: () -> Unit
    ) {
        logInfo("start restore bookmarks")
        //1. 恢复文件夹并映射新旧ID（原位置ID到新插入位置ID）
        val deleteOriginalFolderMap = mutableMapOf<Int, Int>()
        // isValidBookmark runs first, so rows without a folder value are dropped before the value
        // is passed to isFolderTag.
        contentList.filter { isValidBookmark(it) && this@FlymeBrowserMigrator.isFolderTag(it.getAsInteger("folder")) }
            .forEach { folder ->
                // read before restoring, inserting removes "_id" from the values
                val originalId = folder.getAsInteger("_id")
                // The parent is remapped only if that parent folder appears earlier in the list.
                // Otherwise the original parent id is kept.
                deleteOriginalFolderMap[folder.getAsInteger("parent")]?.let { folder.put("parent", it) }
                val insertResultId = restoreBookmark(folder)
                // A failed insert returns -1 and is not recorded, so children of that folder keep
                // their old parent id. eachFinished is still called for it.
                if (insertResultId != -1)
                    deleteOriginalFolderMap[originalId] = insertResultId
                eachFinished()
            }

        //2. 恢复书签并更新里面关联的文件夹ID
        contentList.filter { isValidBookmark(it) && !this@FlymeBrowserMigrator.isFolderTag(it.getAsInteger("folder")) }
            .forEach { bookmark ->
                bookmark.put("parent", deleteOriginalFolderMap[bookmark.getAsInteger("parent")] ?: 1)
                // Example: folder _id 5 was inserted as 12, so a bookmark with parent 5 gets
                // parent 12. A bookmark whose parent 7 is not in the map falls back to parent 1.
                restoreBookmark(bookmark)
                eachFinished()
            }
    }

    fun restoreSettings(cv: ContentValues) {
        logInfo("execute restore browser setting")
        // The result URI is only logged, so a failed insert goes unnoticed by the caller.
        context.contentResolver.insert(SETTINGS_URI, cv).let {
            logDebug("execute restore browser setting end. result:$it")
        }
    }

    fun restoreBookmark(cv: ContentValues): Int {
        //1. 判断是否文件夹
        val url = cv.getAsString("url")
        val parent = cv.getAsInteger("parent")
        val accountName = cv.getAsString("account_name")
        val accountType = cv.getAsString("account_type")
        // getAsBoolean treats a numeric folder value as true when it is non-zero. This matters
        // because parseCursorRow stores integers as Long.
        val folder = cv.getAsBoolean("folder")
        val selection = this.buildBookmarkSelection(
            url = url,
            parent = parent.toString(),
            isFolder = folder,
            accountName = accountName,
            accountType = accountType
        )

        val sourceId = cv.getAsString("sourceid")
        // Folders are matched by sourceid as well as by location and account. Plain bookmarks are
        // matched by url, parent and account only.
        val idAndTitleMap = if (folder) {
            this.findSameBookmark(selection = selection, sourceId = sourceId)
        } else {
            this.findSameBookmark(selection = selection, sourceId = null)
        }

        //2. inert or update
        val bookmarkTitle: String = cv.getAsString("title")
        val position = cv.getAsInteger("position")
        // A match keeps its row. Only its title and position are rewritten, keyed by the matched
        // _id.
        return if (idAndTitleMap.isNotEmpty()) {// 更新id不变，并更新书签名
            val bookmarkId = idAndTitleMap["_id"]!!
            updateBookmarkPosition(
                title = bookmarkTitle,
                position = position,
                id = bookmarkId
            ).let {
                logInfo("update bookmark end .result:$it. title:$bookmarkTitle id:$bookmarkId")
            }
            /**
             * 新插入位置ID
             */
            idAndTitleMap["_id"]!!.toInt()
        } else { //insert new
            // Returns the new row id parsed from the inserted URI, or -1 when the provider returns
            // no URI.
            this.insertBookmark(cv).let {
                logInfo("execute insert new bookmarks. result:$it")
                it?.let { item -> ContentUris.parseId(item).toInt() } ?: -1
            }
        }
    }

    /**
     * Returns the number of rows the provider updated.
     */
    fun updateBookmarkPosition(title: String, id: String, position: Int): Int {
        val cv = ContentValues()
        cv.put("title", title)
        cv.put("position", position)
        return context.contentResolver.update(
            Uri.parse("content://com.meizu.flyme.browser/bookmarks"),
            cv,
            "_id=?",
            arrayOf(id)
        )
    }

    /**
     * Reads the whole settings stream into memory. Returns null if the stream cannot be opened or
     * reading fails.
     */
    fun readSettingRawData(): ByteArray? {
        var input: InputStream? = null
        try {
            input = context.contentResolver.openInputStream(SETTINGS_URI)
            input?.let {
                return FileUtils.readBytes(it)
            }
        } catch (throwable: Throwable) {
            logError("readSettingRawDataFailed. msg:${throwable.localizedMessage}, trace:${throwable.printStackTrace()}")
        } finally {
            IOUtils.closeQuietly(input)
        }
        return null
    }

    /**
     * Both URIs use the same provider authority, and findSameBookmark and updateBookmarkPosition
     * parse the bookmarks URI again inline.
     */
    companion object {
        val BOOKMARKS_URI: Uri = Uri.parse("content://com.meizu.flyme.browser/bookmarks")
        val SETTINGS_URI: Uri = Uri.parse("content://com.meizu.flyme.browser/settingfiles")
    }

}
