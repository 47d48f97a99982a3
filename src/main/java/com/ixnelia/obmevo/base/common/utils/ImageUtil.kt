/*
 * Converts images between Base64 text and Bitmap, and identifies GIF, PNG or JPEG data from its
 * leading signature bytes.
 */
package com.ixnelia.obmevo.base.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

object ImageUtil {
    fun base64ToBitmap(base64Data: String): Bitmap? {
        // Malformed Base64 makes Base64.decode throw, while bytes that are not a decodable image
        // make decodeByteArray return null.
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun bitmapToBase64(bitmap: Bitmap): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            // Encodes as JPEG at quality 100, so any alpha channel is lost; Base64.DEFAULT wraps
            // the output with line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            baos.flush()
            baos.close()
            val bitmapBytes = baos.toByteArray()
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun guessImageType(input: ByteArray?): String? {
        var type: String? = null
        if (input == null) {
            return null
        }
        // Checks run GIF, PNG, JPEG in that order, each guarding the length first; bytes FF D8 FF
        // give "JPEG", and anything unmatched gives null.
        if (input.size >= 3 && 'G'.code.toByte() == input[0] && 'I'.code.toByte() == input[1] && 'F'.code.toByte() == input[2]) {
            type = "GIF"
        } else if (input.size >= 4 && 0x89.toByte() == input[0] && 'P'.code.toByte() == input[1] && 'N'.code.toByte() == input[2] && 'G'.code.toByte() == input[3]) {
            type = "PNG"
        } else if (input.size >= 2 && 0xFF.toByte() == input[0] && 0xD8.toByte() == input[1]) {
            type = "JPEG"
        }
        return type
    }
}
