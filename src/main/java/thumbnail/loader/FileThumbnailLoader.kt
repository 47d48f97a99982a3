/*
 * Produces thumbnail bitmaps for FileModel entries as a Fetcher, with memory and disk keys both
 * built from fileUrl plus userId. fetch dispatches on the numeric fileType: 41 decodes a centred
 * square crop of the image file, downsampled by a power of two toward 300 pixels, into a pooled
 * bitmap when one is available; 43 asks VideoMetadataUtils; 40 and 42 turn drawable icons into
 * bitmaps; any other type goes to MediaScanHelper. Image decoding first reads only the bounds,
 * then sizes the crop and sample, then decodes through a BitmapRegionDecoder that is recycled
 * afterwards.
 */
package thumbnail.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build
import androidx.core.graphics.drawable.toBitmap
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.album.FileModel
import com.ixnelia.obmevo.common.widget.album.VideoMetadataUtils
import com.ixnelia.obmevo.common.widget.thumbnail.memorycache.IMemoryCache
import com.ixnelia.obmevo.migration.utils.MediaScanHelper
import java.io.FileInputStream
import java.io.InputStream
import androidx.core.content.ContextCompat
import kotlin.math.log
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import com.ixnelia.obmevo.common.widget.thumbnail.BitmapPool
import fetcher.Fetcher

class FileThumbnailLoader(
    private val context: Context
) : Fetcher<FileModel, Bitmap> {

    /**
     * Used as both requested width and height for image decoding and as the size passed for video
     * thumbnails.
     */
    private val thumbSize = 300

    /**
     * Including userId keeps the same file cached separately per user; the text matches
     * getDiskKey.
     */
    override fun getMemoryKey(model: FileModel): IMemoryCache.Key {
        return IMemoryCache.Key.create("${model.fileUrl}:${model.userId}")
    }

    override fun getDiskKey(model: FileModel): String {
        return "${model.fileUrl}:${model.userId}"
    }

    override fun isCacheable(): Boolean {
        return true
    }

    /**
     * Returns null when image bounds cannot be read or when an icon drawable cannot be loaded.
     */
    override fun fetch(model: FileModel, bitmapPool: BitmapPool): Bitmap? {
        return when (model.fileType) {
            // image: decoded from the file itself
            41 -> decodeSampled(
                model.fileUrl,
                thumbSize,
                thumbSize,
                bitmapPool
            )

            43 -> {
                VideoMetadataUtils.getVideoThumbnail(model.fileUrl, thumbSize)
            }

            // documents: icon chosen by file extension
            40 -> {
                ContextCompat.getDrawable(context, getFileIconRes(model.fileUrl))
                    ?.toBitmap()
            }

            // Every fileType 42 entry gets the same music icon, whatever its file name.
            42 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_thumb_music)?.toBitmap()
            }

            else -> {
                MediaScanHelper.loadThumbnail(
                    context,
                    model.fileUrl,
                    model.fileType,
                    model.userId,
                    R.drawable.ic_thumb_unknow
                )
            }
        }
    }

    private fun decodeSampled(
        imageFilePath: String, reqWidth: Int, reqHeight: Int, bitmapPool: BitmapPool
    ): Bitmap? {
        var bitmap: Bitmap? = null
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        val options = BitmapFactory.Options().apply {
            inSampleSize = 1
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(imageFilePath, options)
        val width = options.outWidth
        val height = options.outHeight
        val config = Bitmap.Config.RGB_565
        // BitmapFactory reports -1 for both sizes when the file cannot be decoded, so bitmap stays
        // null.
        if (width > 0 && height > 0) {
            var inSampleSize = calculateSampleSize(width, height, reqWidth, reqHeight)
            var outWidth = width / inSampleSize
            var outHeight = height / inSampleSize
            // If sampling would shrink a side to zero, the sample size falls back to 1.
            if (outWidth <= 0 || outHeight <= 0) {
                outWidth = width
                outHeight = height
                inSampleSize = 1
            }
            // Crops the largest centred square. Example: 4000x3000 gives minSize 1500, centre
            // (2000,1500), region (500,0,3500,3000).
            val minSize = min(width, height) / 2
            val centerX = width / 2
            val centerY = height / 2
            val region = Rect(
                centerX - minSize, centerY - minSize, centerX + minSize, centerY + minSize
            )
            // Asks for a bitmap matching the sampled crop, e.g. 3000/8 = 375 square in RGB_565; a
            // null result just skips reuse.
            val reuseBitmap = bitmapPool.get(
                region.width() / inSampleSize, region.height() / inSampleSize, config
            )
            // use closes the FileInputStream once the decoder has been created.
            val regionDecoder = FileInputStream(imageFilePath).use { createRegionDecoder(it) }
            if (null != regionDecoder) {
                val inOptions =
                    BitmapFactory.Options().apply {
                        this.inSampleSize = inSampleSize
                        reuseBitmap?.let {
                            this.inBitmap = it
                        }
                        this.inPreferredConfig = config
                        this.inMutable = true
                    }
                try {
                    bitmap = regionDecoder.decodeRegion(
                        region, inOptions
                    )
                } finally {
                    // Releases the native decoder even when decodeRegion throws; the exception
                    // still propagates out of fetch.
                    regionDecoder.recycle()
                }
            }
        }

        return bitmap
    }

    /**
     * Uses the smaller ratio and rounds its base-2 logarithm to the nearest integer. Example:
     * 4000x3000 toward 300x300 gives min(13.3, 10) = 10, log2 3.32 rounds to 3, so 8; 1000x800
     * gives 2.67, so 2.
     */
    private fun calculateSampleSize(bmWidth: Int, bmHeight: Int, wantWidth: Int, wantHeight: Int): Int {
        val maxZoom = min(bmWidth.toFloat() / wantWidth, bmHeight.toFloat() / wantHeight)
        return if (maxZoom <= 1) {
            1
        } else {
            max(1, 2f.pow(log(maxZoom, 2f).roundToInt()).toInt())
        }
    }

    private fun createRegionDecoder(imageStream: InputStream): BitmapRegionDecoder? {
        // Android 12 (API 31) added the single-argument overload; older releases need the
        // isShareable flag, passed as false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BitmapRegionDecoder.newInstance(imageStream)
        } else {
            BitmapRegionDecoder.newInstance(imageStream, false)
        }
    }

    /**
     * Matches the end of the whole url ignoring case, with the first matching branch winning, so
     * "Report.PDF" gets the pdf icon.
     */
    private fun getFileIconRes(url: String): Int {
        return when {
            url.endsWithAny(".doc", ".docx") -> R.drawable.ic_thumb_word
            url.endsWithAny(".zip") -> R.drawable.ic_thumb_zip
            url.endsWithAny(".xlsx", ".xls") -> R.drawable.ic_thumb_excel
            url.endsWithAny(".ppt", ".pptx") -> R.drawable.ic_thumb_ppt
            url.endsWithAny(".txt") -> R.drawable.ic_thumb_txt
            url.endsWithAny(".pdf") -> R.drawable.ic_thumb_pdf

            else -> R.drawable.ic_thumb_unknow
        }
    }

    /**
     * Returns false when no keys are given.
     */
    private fun String.endsWithAny(vararg keys: String): Boolean {
        keys.forEach {
            if (this.endsWith(it, true)) return true
        }
        return false
    }
}
