// Stand-in base for the system content providers Robolectric lacks (contacts, call log, SMS,
// calendar, alarms, browser, launcher): tables in an in-memory SQLite database, one per path.
package providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * Each table is named by the first path segment of the uri ("content://auth/alarms" -> alarms);
 * a trailing number selects one row by _id. [tables] gives each table's columns besides _id.
 */
abstract class TableProvider(private val tables: Map<String, List<String>>) : ContentProvider() {

    protected lateinit var db: SQLiteDatabase

    /** Columns typed INTEGER as on the device, so a selection argument "1" matches the number 1. */
    protected open val integerColumns: Set<String> = emptySet()

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for ((name, columns) in tables) {
            val cols = columns.filter { it != "_id" }.joinToString("") { ", \"$it\"" + if (it in integerColumns) " INTEGER" else "" }
            db.execSQL("CREATE TABLE \"$name\" (_id INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        }
        return true
    }

    /** The table a uri names, or null when the provider has none of that name. */
    protected open fun tableOf(uri: Uri): String? = uri.pathSegments.firstOrNull()?.takeIf { tables.containsKey(it) }

    private fun idSelection(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val last = uri.lastPathSegment
        if (uri.pathSegments.size < 2 || last?.toLongOrNull() == null) return selection to args
        val sel = if (selection.isNullOrEmpty()) "_id=?" else "($selection) AND _id=?"
        return sel to ((args ?: emptyArray()) + last)
    }

    /** Keeps only the values the table has a column for. */
    protected fun known(table: String, values: ContentValues?): ContentValues {
        val columns = tables[table] ?: emptyList()
        val result = ContentValues()
        values?.keySet()?.forEach { key ->
            if (key == "_id" || columns.contains(key)) {
                val v = values.get(key)
                when (v) {
                    null -> result.putNull(key)
                    is ByteArray -> result.put(key, v)
                    is Long -> result.put(key, v)
                    is Int -> result.put(key, v)
                    is Boolean -> result.put(key, if (v) 1 else 0)
                    is Double -> result.put(key, v)
                    is Float -> result.put(key, v)
                    else -> result.put(key, v.toString())
                }
            }
        }
        return result
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val table = tableOf(uri) ?: return null
        val (sel, args) = idSelection(uri, selection, selectionArgs)
        val cursor = db.query(table, projection, sel, args, null, null, sortOrder)
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = tableOf(uri) ?: return null
        val id = db.insert(table, null, known(table, values))
        if (id < 0) return null
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val table = tableOf(uri) ?: return 0
        val (sel, args) = idSelection(uri, selection, selectionArgs)
        return db.update(table, known(table, values), sel, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val table = tableOf(uri) ?: return 0
        val (sel, args) = idSelection(uri, selection, selectionArgs)
        return db.delete(table, sel, args)
    }

    override fun getType(uri: Uri): String? = null
}
