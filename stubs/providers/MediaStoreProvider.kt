// Stand-in for the media store (content://media/external/...): images, video, audio and files
// tables with the columns the media tasks read.
package providers

import android.net.Uri

class MediaStoreProvider : TableProvider(
    listOf("images", "video", "audio", "file").associateWith {
        listOf(
            "_data", "title", "_display_name", "date_modified", "datetaken", "is_favorite", "bucket_id",
            "bucket_display_name", "is_trashed", "mime_type", "_size"
        )
    }
) {
    /** content://media/external/images/media -> images, content://media/external/file -> file. */
    override fun tableOf(uri: Uri): String? = uri.pathSegments.getOrNull(1)

    companion object {
        const val AUTHORITY = "media"
    }
}
