/*
 * Reads a video's duration and first-frame thumbnail with MediaMetadataRetriever, releasing each
 * retriever in a finally block. Durations are memoised per path in a shared ArrayMap.
 * formatDuration turns milliseconds into mm:ss or hh:mm:ss, and formatDurationAsync runs that work
 * through a TimeoutWorkHandler built with 3_000L. Thumbnails are requested at bigSide where the
 * API allows it. A frame whose longer side is still above bigSide is shrunk by JPEG recompression
 * in compressBitmap and then by a scaling matrix.
 */
package com.ixnelia.obmevo.common.widget.album

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.ArrayMap
import com.ixnelia.obmevo.common.widget.utils.TimeoutWorkHandler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * 基于 MediaMetadataRetriever 解析视频时长与封面图的工具类
 */
object VideoMetadataUtils {

    private val durationWorker = TimeoutWorkHandler(3_000L, "VideoDurationParser")
    /**
     * Values are nullable and failed parses are stored as null, but the lookup below uses ?.let,
     * so a cached null counts as a miss and the file is parsed again.
     */
    private val durationCache = ArrayMap<String, Int?>()

    /**
     * 清除用来缓存视频的 duration 缓存
     */
    @JvmStatic
    fun clearDurationCache() {
        durationCache.clear()
    }

    /**
     * 将视频的时长格式化成字符串
     * @param videoPath 视频的文件路径
     * @return 视频时长的可阅读的字符串信息
     */
    @JvmStatic
    fun formatDuration(videoPath: String): String {
        // Worked example: 3725000 ms gives 3725 s, 62 min and 5 s, then 1 h and 2 min, so
        // "01:02:05"; 65000 ms gives "01:05". A null duration returns "".
        parseDuration(videoPath)?.let { duration ->
            var second = duration / 1000
            var minute = second / 60
            second -= minute * 60
            val hour = minute / 60
            minute -= hour * 60
            return buildString {
                if (hour > 0) {
                    append(hour.padTwoDigits())
                    append(":")
                }
                append(minute.padTwoDigits())
                append(":")
                append(second.padTwoDigits())
            }
        }
        return ""
    }

    /**
     * 解析视频的时长单位为毫秒，即千分之秒，1s = 10^3ms = 1000ms
     * @param videoPath 视频文件的路径
     * @return 获取到视频时长毫秒信息，倘若解析失败那么返回 null
     */
    @JvmStatic
    fun parseDuration(videoPath: String): Int? {
        durationCache[videoPath]?.let {
            return it
        }
        var retriever: MediaMetadataRetriever? = null
        var duration: Int? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            // A missing key throws explicitly, and toInt throws on a non-integer string; both are
            // caught and leave duration null.
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toInt() // ms
                ?: throw RuntimeException("null duration")
        } catch (e: Throwable) {
            // ignore
        } finally {
            retriever?.release()
        }
        durationCache[videoPath] = duration
        return duration
    }

    /**
     * 获取视频封面图
     * @param videoPath 视频文件的路径
     * @param bigSide 封面图最长的一个边长度
     * @return 返回获取到的封面图Bitmap对象
     */
    @JvmStatic
    fun getVideoThumbnail(videoPath: String, bigSide: Int): Bitmap? {
        var retriever: MediaMetadataRetriever? = null
        var bitmap: Bitmap? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            // On API 27 and above the frame is scaled to fit a bigSide square. Older versions
            // return the full-size frame at time 0 with the default option.
            bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                retriever.getScaledFrameAtTime(
                    0,
                    MediaMetadataRetriever.OPTION_CLOSEST,
                    bigSide,
                    bigSide
                )
            } else {
                retriever.getFrameAtTime(0)
            }

            // A null bitmap also enters this branch, but the let below skips it, so null is
            // returned.
            if (bitmap == null || max(
                    bitmap.width,
                    bitmap.height
                ) > bigSide
            ) {
                bitmap?.let { bmpSrc ->
                    val newBitmap = compressBitmap(bmpSrc, 20) ?: bmpSrc
                    val matrix = Matrix()
                    // For example, with bigSide 200 an 800x400 frame gets a scale of 0.25 and
                    // becomes 200x100.
                    val scale = bigSide * 1f / max(newBitmap.width, newBitmap.height)
                    matrix.postScale(scale, scale)
                    val bmpDest = Bitmap.createBitmap(
                        newBitmap,
                        0,
                        0,
                        newBitmap.width,
                        newBitmap.height,
                        matrix,
                        false
                    )
                    newBitmap.recycle()
                    bitmap = bmpDest
                }
            }
        } catch (e: Throwable) {
            // Any failure, including in scaling, makes the method return null.
            e.printStackTrace()
            bitmap = null
        } finally {
            retriever?.release()
        }
        return bitmap
    }

    /**
     * Returns the source unchanged when its allocation fits within maxKByteCount KB. Otherwise it
     * JPEG-encodes at quality 20, 10, 5, 2 and 1, stopping once the encoded size drops below the
     * limit or quality reaches 0, then decodes the last output.
     */
    fun compressBitmap(srcBitmap: Bitmap, maxKByteCount: Int): Bitmap? {
        // Integer KB of decoded pixel memory: a 200x100 ARGB_8888 bitmap is 80000 bytes, or 78 KB,
        // which exceeds 20, so it gets compressed.
        if (getBitmapByteCount(srcBitmap) / 1024 <= maxKByteCount) {
            return srcBitmap
        }

        val output = ByteArrayOutputStream()
        try {
            var quality = 20
            do {
                output.reset()
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                quality /= 2
            } while (output.toByteArray().size / 1024 >= maxKByteCount && quality > 0)
            // The source is recycled only when the loop finishes without an exception.
            srcBitmap.recycle()
        } catch (e: Exception) {
            // ignore
        }
        // When nothing was written, decodeStream gets an empty stream and returns null.
        return BitmapFactory.decodeStream(ByteArrayInputStream(output.toByteArray()), null, null)
    }

    /**
     * For example, 5 becomes "05", while 12 and 123 are unchanged.
     */
    fun Int.padTwoDigits(): String {
        val str = this.toString()
        return if (str.length < 2) {
            "0$str"
        } else {
            str
        }
    }

    fun getBitmapByteCount(bitmap: Bitmap): Int {
        return bitmap.allocationByteCount
    }

    /**
     * 封装为 suspend 方法
     */
    suspend fun formatDurationAsync(videoPath: String): String {
        // Scheduling and failure handling of the blocking formatDuration call are left to
        // durationWorker's runSuspend.
        return durationWorker.runSuspend { formatDuration(videoPath) }
    }

}
