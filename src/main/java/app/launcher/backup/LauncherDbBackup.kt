/*
 * Reads the launcher's favorites table from an SQLite file and writes it as indented JSON to a
 * backup path. backupDatabase drives the flow: queryItems turns rows into ShortcutInfo and
 * FolderInfo objects, nesting in-folder shortcuts inside their folders, then exportItems
 * serialises that list through writeItems, writeShortcut and writeFolder. The build display id is
 * read once by reflection when the object initialises and is only written for items whose type is
 * -1.
 */
package app.launcher.backup

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import android.util.JsonWriter
import logging.BaseLogger
import com.ixnelia.obmevo.base.common.utils.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.URISyntaxException

object LauncherDbBackup : BaseLogger("BX-MIGRATION") {
    /**
     * Assigned once in init; null when the system property could not be read.
     */
    val buildDisplayId: String?

    @SuppressLint("PrivateApi")
    fun readBuildDisplayId(): String? {
        // Calls the static SystemProperties.get(String) by reflection, so the receiver passed to
        // invoke is ignored. Any failure, such as a missing class or method, prints the stack
        // trace and yields null.
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod =
                systemPropertiesClass.getDeclaredMethod("get", String::class.java)
            getMethod.invoke(systemPropertiesClass, "ro.build.display.id") as String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Creates or truncates the JSON file at filePath, loads the items, and closes the database
     * before export so it is not held open while writing. IOExceptions are logged rather than
     * thrown; other exceptions, such as SQLite errors, propagate to the caller.
     */
    fun backupDatabase(file: File, filePath: String) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(File(filePath))
            val localDb = SQLiteDatabase.openOrCreateDatabase(file, null)
            val items = try { queryItems(localDb) } finally { localDb.close() }
            exportItems(fos, items)
        } catch (e: IOException) {
            logError("backupLauncherDB : $e")
        } finally {
            try {
                IOUtils.closeQuietly(fos)
            } catch (e: java.lang.Exception) {
                logError("close Exception : $e")
            }

        }

    }

    /**
     * Returns top-level shortcuts plus every folder, with in-folder shortcuts attached to their
     * folder's contents instead of the top level. Any exception during the scan or the linking
     * clears the list, so the caller gets either the full result or an empty one.
     */
    fun queryItems(localDb: SQLiteDatabase): List<ItemInfo> {
        val items = ArrayList<ItemInfo>()
        val folderHashMap = HashMap<Long, ItemInfo>()
        val itemFolders = ArrayList<ItemInfo>()
        // The cursor reads below use positions in this array: 0 itemType, 1 container, 2 screen, 3
        // to 6 cellX, cellY, spanX, spanY, 7 title, 8 intent, 9 _id, 11 category; reordering it
        // breaks them.
        val projection = arrayOf(
            FavoritesColumns.getItemTypeColumn(), LauncherFavorites.getContainerColumn(),
            LauncherFavorites.getScreenColumn(),
            LauncherFavorites.getCellXColumn(), LauncherFavorites.getCellYColumn(),
            LauncherFavorites.getSpanXColumn(), LauncherFavorites.getSpanYColumn(),
            FavoritesColumns.getTitleColumn(), FavoritesColumns.getIntentColumn(), BaseColumns._ID,
            LauncherFavorites.getAppWidgetIdColumn(), LauncherFavorites.getCategoryColumn()
        )
        val cursor: Cursor = localDb.query(
            "favorites", projection,
            null, null,
            null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val type: Int = cursor.getInt(0 )
                val favoritesId: Long = cursor.getLong(9)
                val container: Long = cursor.getLong(1)

                val item: ItemInfo

                when (type) {
                    FavoritesColumns.getApplicationType(), FavoritesColumns.getShortcutType() -> {
                        val shortcutInfo: ShortcutInfo = ShortcutInfo()
                        shortcutInfo.title = cursor.getString(7)
                        // Rows with no intent, or with an intent URI that fails to parse, are
                        // dropped before any placement field is read.
                        val intentUri: String = cursor.getString(8) ?: continue
                        try {
                            val intent: Intent? = Intent.parseUri(intentUri, 0)
                            if (intent != null) {
                                shortcutInfo.intent = intent
                            }
                        } catch (e: URISyntaxException) {
                            continue
                        }
                        // A positive container is the _id of the enclosing folder. Example: a
                        // shortcut with container 7 is held back here and later added to the
                        // folder whose _id is 7.
                        if (container > 0L) {
                            itemFolders.add(shortcutInfo)
                        } else {
                            items.add(shortcutInfo)
                        }
                        item = shortcutInfo

                    }
                    LauncherFavorites.getFolderType() -> {
                        val folderInfo: FolderInfo = FolderInfo()
                        folderInfo.title = cursor.getString(7)
                        folderHashMap.put(favoritesId, folderInfo)
                        item = folderInfo
                    }
                    else -> {
                        continue
                    }
                }
                item.cellX = cursor.getInt(3)
                item.cellY = cursor.getInt(4)
                item.spanX = cursor.getInt(5)
                item.spanY = cursor.getInt(6)
                item.screen = cursor.getLong(2)
                item.container = container
                // Overwrites the subclass default, so an application row keeps type 0 rather than
                // ShortcutInfo's 1.
                item.type = type
                item.category = cursor.getInt(11)
            }
            val it = itemFolders.iterator()
            while (it.hasNext()) {
                val info: ItemInfo? = it.next()
                // If no folder row has this id, the !! throws, the catch below clears items, and
                // the backup becomes an empty array.
                val folderInfo: FolderInfo? = folderHashMap.get(info!!.container) as FolderInfo?
                folderInfo!!.contents.add(info as ShortcutInfo)
            }
            // Folders are placed before the top-level shortcuts; their order among themselves
            // follows HashMap iteration, not table order.
            items.addAll(0, folderHashMap.values)
        } catch (e: Exception) {
            logError("back up items clear $e")
            items.clear()
        } finally {
            IOUtils.closeQuietly(cursor)
        }
        return items
    }

    @Throws(IOException::class)
    fun writeTitleEntry(writer: JsonWriter, version: String?) {
        writer.beginObject()
        writer.name("title").value(version)
        writer.name("container").value(-1L)
        writer.name("screen").value(1L)
        writer.name("cellX").value(1L)
        writer.name("cellY").value(1L)
        writer.name("spanX").value(1L)
        writer.name("spanY").value(1L)
        writer.name("itemType").value(2L)
        writer.endObject()
    }

    @Throws(IOException::class)
    fun writeItems(writer: JsonWriter, items: List<ItemInfo>) {
        writer.beginArray()
        for (item in items) {
            when (item.type) {
                FavoritesColumns.getApplicationType(), FavoritesColumns.getShortcutType() -> {
                    writeShortcut(writer, item as ShortcutInfo)
                }
                LauncherFavorites.getFolderType() -> {
                    writeFolder(writer, item as FolderInfo)
                }
                -1 -> {  // entry carrying the build display id
                    writeTitleEntry(writer, buildDisplayId )
                }
            }
        }
        writer.endArray()
    }

    @Throws(IOException::class)
    fun exportItems(out: OutputStream, items: List<ItemInfo>) {
        // The writer must be closed to flush its buffered text into out; if writeItems throws,
        // that close is skipped and the exception propagates.
        val writer = JsonWriter(OutputStreamWriter(out, "UTF-8"))
        writer.setIndent("  ")
        writeItems(writer, items)
        IOUtils.closeQuietly(writer)
    }

    @Throws(IOException::class)
    fun writeShortcut(writer: JsonWriter, item: ShortcutInfo) {
        writer.beginObject()
        // The !! relies on queryItems keeping only rows whose intent parsed. A null title is
        // omitted rather than written.
        writer.name("intent").value(item.intent!!.toUri(0))
        if (item.title != null) {
            writer.name("title").value(item.title.toString())
        }
        writer.name("container").value(item.container)
        writer.name("screen").value(item.screen)
        writer.name("cellX").value(item.cellX)
        writer.name("cellY").value(item.cellY)
        writer.name("spanX").value(item.spanX)
        writer.name("spanY").value(item.spanY)
        writer.name("itemType").value(item.type)
        writer.name("category").value(item.category)
        writer.endObject()
    }

    @Throws(IOException::class)
    fun writeFolder(writer: JsonWriter, folderInfo: FolderInfo) {
        writer.beginObject()
        if (folderInfo.title != null) {
            writer.name("title").value(folderInfo.title.toString())
        }
        writer.name("container").value(folderInfo.container)
        writer.name("screen").value(folderInfo.screen)
        writer.name("cellX").value(folderInfo.cellX)
        writer.name("cellY").value(folderInfo.cellY)
        writer.name("spanX").value(folderInfo.spanX)
        writer.name("spanY").value(folderInfo.spanY)
        writer.name("itemType").value(folderInfo.type)
        writer.name("category").value(folderInfo.category)
        writer.name("contents")
        writer.beginArray()
        val it = folderInfo.contents.iterator()
        while (it.hasNext()) {
            writeShortcut(writer, it.next())
        }
        writer.endArray()
        writer.endObject()
    }
    init {
        // Runs on first access to the object, so the reflective lookup happens once per process.
        buildDisplayId = readBuildDisplayId()
    }
}
