/*
 * Exposes a rectangle of a row-major luma array to ZXing as a LuminanceSource, with dataWidth as
 * the row length. The crop is checked once at construction, and getMatrix, getRow and toBitmap all
 * read byte (y + top) * dataWidth + left + x without changing the array.
 */
package com.ixnelia.obmevo.business.boxing.utils.camera

import android.graphics.Bitmap
import com.google.zxing.LuminanceSource

class YuvCropSource(
    private val yuvData: ByteArray,
    private val dataWidth: Int,
    private val dataHeight: Int,
    private val left: Int,
    private val top: Int,
    width: Int,
    height: Int
) : LuminanceSource(width, height) {

    init {
        // Only the right and bottom edges are checked; e.g. dataWidth 640 with left 100 allows
        // widths up to 540.
        require(!(width + left > dataWidth || height + top > dataHeight)) { "Crop rectangle does not fit within image data." }
    }

    override fun getMatrix(): ByteArray { //生成最后的byte[]数组
        val width = width
        val height = height
        //判断像素数组长度是否与我们需要的大小相等，如果是则直接返回
        if (width == dataWidth && height == dataHeight) {
            // Returns the backing array itself, not a copy.
            return yuvData
        }
        //定义最后的byte[]大小
        val area = width * height
        //通过byte[]返回的area大小
        val matrix = ByteArray(area)

        //开始位置
        var inputOffset = top * dataWidth + left
        //如果宽度与数据源中的宽度相同，代表已经占满了整行，直接复制
        if (width == dataWidth) {
            // A full-width crop is one contiguous block, so one copy suffices.
            System.arraycopy(yuvData, inputOffset, matrix, 0, area)
            return matrix
        }
        //按行复制到matrix中
        for (y in 0 until height) {
            // e.g. dataWidth 640, top 50, left 100: row 0 starts at 32100, row 1 at 32740.
            val outputOffset = y * width
            //复制到matrix
            System.arraycopy(yuvData, inputOffset, matrix, outputOffset, width)
            //数据源的偏移量（每移动一次，开始位置就要加数据源的宽度大小）
            inputOffset += dataWidth
        }
        return matrix
    }

    /**
     * 获取裁剪区域中指定行的数据
     */
    override fun getRow(y: Int, row: ByteArray): ByteArray {
        var row = row
        require(!(y < 0 || y >= height)) { "Requested row is outside the image: $y" }
        val width = width
        // A long enough caller array is reused, otherwise a new one is returned, so callers must
        // use the result.
        if (row.size < width) {
            row = ByteArray(width)
        }
        val offset = (y + top) * dataWidth + left
        System.arraycopy(yuvData, offset, row, 0, width)
        return row
    }

    /**
     * 生成裁剪区域的灰度bitmap
     */
    fun toBitmap(): Bitmap {
        val mWidth = width
        val mHeight = height

        val pixels = IntArray(mWidth * mHeight)

        var inputOffset = top * dataWidth + left

        //按行转换为灰度像素
        for (y in 0 until mHeight) {
            val outputOffset = y * mWidth
            for (x in 0 until mWidth) {
                val v = yuvData[inputOffset + x].toInt() and 0xFF
                // Multiplying by 0x010101 copies the byte into red, green and blue, and OR-ing
                // 0xFF000000 makes it opaque; e.g. 0x80 becomes 0xFF808080.
                pixels[outputOffset + x] = v * 0x010101 or -0x1000000
            }
            inputOffset += dataWidth
        }

        val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)

        bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight)
        return bitmap
    }
}
