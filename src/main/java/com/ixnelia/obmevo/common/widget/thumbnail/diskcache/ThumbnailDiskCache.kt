/*
 * Caches thumbnail bitmaps as PNG files in a thumbnail folder under the app's external files
 * directory, with each file named after the hash code of the source URL. Reads run on the caller's
 * thread and reuse pooled bitmaps as decode targets. Writes are posted to a work queue and land
 * through a temporary file. setContext must be called before the first load or save, because the
 * folder is resolved lazily from that context on first use.
 */
package com.ixnelia.obmevo.common.widget.thumbnail.diskcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool
import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ThumbnailDiskCache(
    private val bitmapPool: BitmapPool
) : CoroutineScope by MainScope() {
    private val taskQueue = TimeoutWorkHandler(-1L, "ThumbnailDiskCache")

    @Volatile
    private lateinit var context: Context

    /**
     * Once cacheDir has been resolved, later calls no longer change which folder is used.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    private fun hashKey(str: String): String {
        return str.hashCode().toString()
    }

    /**
     * Returns null when no file exists for the URL or when decoding fails. The first pass decodes
     * bounds only, so its width and height can pick a pooled bitmap of the same size for the
     * second, full decode to fill.
     */
    fun loadBitmap(fileUrl: String): Bitmap? {
        val key = hashKey(fileUrl)
        val file = File(cacheDir, key)
        if (!file.exists()) {
            return null
        }
        val result = runCatching {
            var bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inSampleSize = 1
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.canonicalPath, bitmapOptions)

            val bitmap = bitmapPool.get(
                bitmapOptions.outWidth, bitmapOptions.outHeight, Bitmap.Config.ARGB_8888
            )
            bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inSampleSize = 1
            if (bitmap != null) {
                bitmapOptions.inBitmap = bitmap
            }
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmapOptions.inMutable = true
            BitmapFactory.decodeFile(file.canonicalPath, bitmapOptions)
        }
        result.exceptionOrNull()?.printStackTrace()
        return result.getOrNull()
    }


    fun saveBitmap(fileUrl: String, bitmap: Bitmap) {
        val key = hashKey(fileUrl)
        val file = File(cacheDir, key)
        if (file.exists()) {
            return
        }
        // The existence check is repeated on the queue because an earlier queued save for the same
        // URL may have written the file in the meantime. The bitmap is read only when the task
        // runs, so it must stay usable until then.
        taskQueue.post {
            if (file.exists()) {
                return@post
            }
            writeBitmapFile(file, bitmap)
        }
    }

    private val cacheDir: File by lazy {
        val dir = File(context.getExternalFilesDir(null), "thumbnail")
        if (!dir.exists()) {
            dir.mkdirs()
            Log.i("ThumbnailDiskCache", "dir = ${dir.canonicalPath}")
        }
        dir
    }

    // Writes into a temporary file first and renames it, so readers never see a partial file.
    private fun writeBitmapFile(file: File, bitmap: Bitmap) {
        var tempFile: File? = null
        var fileStream: FileOutputStream? = null
        val result = runCatching {
            val temp = File(cacheDir, file.name + "temp")
            tempFile = temp
            if (temp.exists()) temp.delete()
            temp.createNewFile()
            val stream = FileOutputStream(temp)
            fileStream = stream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            temp.renameTo(file)
        }

        result.exceptionOrNull()?.let { exception ->
            exception.printStackTrace()
            if (tempFile?.exists() == true) {
                tempFile?.delete()
            }
        }
        fileStream?.close()
    }

}
