/*
 * Computes MD5 digests of files, strings and byte arrays as 32 lowercase hexadecimal characters.
 * File hashing streams the content in chunks and yields null on any error, while the in-memory
 * variants return an empty string if MD5 is unavailable.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.SuppressLint
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Util {
    private const val TAG = "Md5Util"
    private fun md5ToString(md5Bytes: ByteArray): String {
        val hexValue = StringBuilder()
        for (md5Byte in md5Bytes) {
            // Masking with 0xff maps a signed byte to 0..255, and values below 16 get a leading
            // zero: byte -1 becomes "ff", byte 10 becomes "0a".
            val md5 = md5Byte.toInt() and 0xff
            if (md5 < 16) {
                hexValue.append("0")
            }
            hexValue.append(Integer.toHexString(md5))
        }
        return hexValue.toString()
    }

    /**
     * 遍历读取文件的块的md5
     */
    @SuppressLint("SuspiciousIndentation")
    fun encode(file: File?): String? {
        var fileInputStream: FileInputStream? = null
        try {
            val beginTime = System.currentTimeMillis()
            val buffer = ByteArray(2048)
            var len: Int
            // A null file makes this constructor throw, which the catch turns into a null result.
            fileInputStream = FileInputStream(file)
            val digest = MessageDigest.getInstance("MD5")
            // Reads up to 2048 bytes per pass and stops when read returns -1 at end of file.
            while (fileInputStream.read(buffer).also { len = it } > 0) {
                digest.update(buffer, 0, len)
            }
            fileInputStream.close()
            val md5Bytes = digest.digest()
            val md5String = md5ToString(md5Bytes)
            Log.d(
                TAG, "md5@" + file?.name + ':' + md5String
                        + " with time consume:" + (System.currentTimeMillis() - beginTime)
            )
            return md5String
        } catch (e: Exception) {
            Log.e(TAG, "md5 of file failed", e)
        } finally {
            try {
                // Closes again when an exception skipped the close above; closing an already
                // closed stream does nothing.
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun encode(text: String): String {
        // Kotlin's toByteArray encodes the text as UTF-8 before hashing.
        return encode(text.toByteArray())
    }

    fun encode(text: ByteArray): String {
        val md5String: String
        try {
            val beginTime = System.currentTimeMillis()
            val md = MessageDigest.getInstance("MD5")
            val md5Bytes = md.digest(text)
            var i: Int
            val buf = StringBuffer()
            for (offset in md5Bytes.indices) {
                i = md5Bytes[offset].toInt()
                // Same conversion as md5ToString, adding 256 instead of masking.
                if (i < 0) i += 256
                if (i < 16) buf.append("0")
                buf.append(Integer.toHexString(i))
            }
            md5String = buf.toString()
            Log.d(
                TAG, "md5 time cost" + (System.currentTimeMillis() - beginTime) + "ms"
            )
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
        return md5String
    }

}
