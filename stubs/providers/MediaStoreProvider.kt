// Stand-in for the media store (content://media/external/...): images, video, audio and files
// tables with the columns the media tasks read.
package providers

import android.content.ContentValues
import android.net.Uri
import java.io.File

class MediaStoreProvider : TableProvider(
    listOf("images", "video", "audio", "file").associateWith {
        listOf(
            "_data", "title", "_display_name", "date_added", "date_modified", "datetaken", "is_favorite", "bucket_id",
            "bucket_display_name", "is_trashed", "mime_type", "_size"
        )
    }
) {
    /** content://media/external/images/media -> images, content://media/external/file -> file. */
    override fun tableOf(uri: Uri): String? = uri.pathSegments.getOrNull(1)

    /** As the media store does, a new file's folder (bucket) and dates are taken from the file itself. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val file = values?.getAsString("_data")?.let(::File) ?: return super.insert(uri, values)
        val scanned = ContentValues(values).apply {
            if (!containsKey("bucket_id")) put("bucket_id", file.parent.lowercase().hashCode().toString())
            if (!containsKey("bucket_display_name")) put("bucket_display_name", file.parentFile!!.name)
            if (!containsKey("date_modified")) put("date_modified", file.lastModified() / 1000)
            if (!containsKey("date_added")) put("date_added", System.currentTimeMillis() / 1000)
        }
        return super.insert(uri, scanned)
    }

    companion object {
        const val AUTHORITY = "media"
    }
}
