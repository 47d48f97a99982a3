/*
 * Converts objects and primitives to and from byte arrays. Objects go through Java serialization,
 * while Int, Boolean and Long become fixed-width big-endian bytes. The readers rely on
 * ByteBuffer's default big-endian order, so each writer pairs with its matching reader.
 */
package com.ixnelia.obmevo.base.common.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/**
 * 基础类型转换工具类
 */
object BaseTypeUtils {

    @Throws(IOException::class)
    fun object2Bytes(obj: Any): ByteArray {
        val out = ByteArrayOutputStream()
        val os = ObjectOutputStream(out)
        os.writeObject(obj)
        // Flush so buffered object data reaches the byte stream before it is copied out. obj must
        // be Serializable, or writeObject throws.
        os.flush()
        val bytes = out.toByteArray()
        out.close()
        os.close()
        return bytes
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> bytes2Object(bytes: ByteArray): T {
        val `in` = ByteArrayInputStream(bytes)
        val ois = ObjectInputStream(`in`)
        val `object` = ois.readObject()
        ois.close()
        `in`.close()
        // This cast is unchecked, so a wrong T is not caught here and fails later where the caller
        // uses the value.
        return `object` as T
    }

    /**
     * Writes the most significant byte first, for example 0x01020304 gives [1, 2, 3, 4].
     */
    fun int2Bytes(n: Int): ByteArray {
        val b = ByteArray(4)
        b[3] = (n and 0xFF).toByte()
        b[2] = (n shr 8 and 0xFF).toByte()
        b[1] = (n shr 16 and 0xFF).toByte()
        b[0] = (n shr 24 and 0xFF).toByte()
        return b
    }

    fun bytes2Int(bytes: ByteArray): Int {
        return ByteBuffer.wrap(bytes).int
    }

    fun bool2Bytes(value: Boolean): ByteArray {
        return int2Bytes(if (value) 1 else 0)
    }

    fun bytes2Bool(bytes: ByteArray): Boolean {
        // Only a value of exactly 1 reads as true. Arrays shorter than four bytes throw
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).int == 1
    }

    fun long2Bytes(num: Long): ByteArray {
        // Collects the bytes least significant first; the loop below then reverses them into the
        // big-endian order that bytes2Long reads.
        val byteNum = (0..7).map {
            (num ushr (8 * it) and 0xFF).toByte()
        }.toByteArray()
        val result = ByteArray(8)
        for (i in 0..7) {
            result[i] = byteNum[7 - i]
        }
        return result
    }

    fun bytes2Long(bytes: ByteArray): Long {
        return ByteBuffer.wrap(bytes).long
    }
}
