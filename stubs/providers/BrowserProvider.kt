// Stand-in for the Flyme browser's provider (content://com.meizu.flyme.browser): bookmarks and
// folders, and the settings record whose _data holds the raw settings file.
package providers

import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class BrowserProvider : TableProvider(
    mapOf(
        "bookmarks" to listOf(
            "title", "url", "folder", "parent", "position", "insert_after", "deleted", "account_name",
            "account_type", "sourceid", "version", "created", "modified", "dirty", "sync1", "sync2",
            "sync3", "sync4", "sync5", "mapping", "parent_source", "thumbnail", "favicon", "type",
            "host", "insert_after_source", "touch_icon"
        ),
        "settingfiles" to listOf("name", "_data")
    )
) {
    /** The browser's number columns, typed INTEGER as on the device, so "0" read back from a file matches 0. */
    override val integerColumns = setOf(
        "folder", "parent", "position", "insert_after", "deleted", "version", "created", "modified", "dirty", "type"
    )

    /** The raw settings file is the _data blob of the first settings record. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val data = db.rawQuery("SELECT _data FROM settingfiles ORDER BY _id LIMIT 1", null).use { c ->
            if (c.moveToFirst()) c.getBlob(0) else null
        } ?: return null
        val file = File.createTempFile("settings", ".raw", context!!.cacheDir)
        file.writeBytes(data)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    companion object {
        const val AUTHORITY = "com.meizu.flyme.browser"
    }
}
