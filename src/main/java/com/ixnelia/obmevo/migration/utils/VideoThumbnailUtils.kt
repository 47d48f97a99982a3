/*
 * Makes a small thumbnail from a video file, using the File and Size API on Android Q and later
 * and the path-based micro-kind API before that, and can crop a bitmap to exact dimensions.
 */
package com.ixnelia.obmevo.migration.utils

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import java.io.IOException

/**
 * 视频获取封面
 */
object VideoThumbnailUtils {

    @Throws(IOException::class)
    fun getVideoThumbnail(filePath: String): Bitmap? {
        // On Q and later a failure throws IOException; the older call returns null instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //api>=Q
            ThumbnailUtils.createVideoThumbnail(java.io.File(filePath), Size(100, 100), null)
        } else {
            //api<Q
            @Suppress("DEPRECATION")
            ThumbnailUtils.createVideoThumbnail(
                filePath,
                MediaStore.Video.Thumbnails.MICRO_KIND
            )
        }
    }

    /**
     * Center-crops and scales source to exactly width by height.
     */
    fun scaleThumbnail(source: Bitmap, width: Int, height: Int): Bitmap {
        return ThumbnailUtils.extractThumbnail(
            source, width, height
        )
    }
}
