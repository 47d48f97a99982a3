/*
 * Encrypts strings with AES under the fixed 16-byte key from getKey and carries the ciphertext as
 * Base64 text. decrypt undoes encrypt, so it only reads text that encrypt produced with the same
 * key. Null input gives null in both directions.
 */
package com.ixnelia.obmevo.migration.utils

import android.annotation.SuppressLint
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesCipherUtil {
    @SuppressLint("GetInstance")
    fun decrypt(plain: String?): String? {
        if (plain == null) {
            return null
        }
        val cipher = Cipher.getInstance("AES")
        // Mode 2 is Cipher.DECRYPT_MODE and mode 1 below is ENCRYPT_MODE; bad Base64 or bytes that
        // can't be decrypted make the call throw.
        cipher.init(2, SecretKeySpec(getKey(), "AES"), cipher.parameters)
        val bytesToHex = cipher.doFinal(decodeBase64(plain))
        // Kotlin's toByteArray and String(bytes) both use UTF-8, so a round trip through encrypt
        // and decrypt gives back the input.
        return String(bytesToHex)
    }

    @SuppressLint("GetInstance")
    fun encrypt(plain: String?): String? {
        if (plain == null) {
            return null
        }
        val dataBytes = plain.toByteArray()
        val cipher = Cipher.getInstance("AES")
        cipher.init(1, SecretKeySpec(getKey(), "AES"), cipher.parameters)
        val doFinal = cipher.doFinal(dataBytes)
        return encodeBase64(doFinal)
    }

    // The key string is truncated or zero-padded to 16 bytes
    fun getKey(): ByteArray {
        val key = ByteArray(16)
        val keyString = "AES_KEY_PLACEHOLDER"
        val input = keyString.toByteArray()
        if (input.size <= 16) {
            System.arraycopy(input, 0, key, 0, input.size)
        } else {
            System.arraycopy(input, 0, key, 0, 16)
        }
        return key
    }

    fun encodeBase64(data: ByteArray): String {
        return String(Base64.encode(data, 0), Charsets.US_ASCII)
    }

    fun decodeBase64(data: String): ByteArray {
        return Base64.decode(data.toByteArray(Charsets.US_ASCII), 0)
    }
}
