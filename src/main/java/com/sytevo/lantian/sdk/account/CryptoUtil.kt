/*
 * Wraps standard JCA calls for strings. encrypt hashes the key, draws a fresh IV for each call and
 * puts it before the cipher text, then hex-encodes the result. decrypt reverses these steps and
 * reads the IV back from the first 16 bytes. The AES key is derived again from the key string on
 * every call, so encrypt and decrypt must receive the same string.
 */
package com.sytevo.lantian.sdk.account

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128-CBC with a random IV; the text form is lower-case hex of IV + cipher text, so it passes
 * a form body unencoded. The AES key is the first 16 bytes of the key's SHA-256.
 */
object CryptoUtil {
    private const val HEX = "0123456789abcdef"

    private fun cipher(mode: Int, key: String, iv: ByteArray): Cipher {
        val k = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).copyOf(16)
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(k, "AES"), IvParameterSpec(iv))
        }
    }

    @JvmStatic
    fun encrypt(plain: String, key: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val out = iv + cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(out.size * 2)
        // Each byte becomes two hex digits, high nibble first, so byte 0xA3 becomes "a3". The 0xF
        // masks keep sign extension from negative bytes out of the digits.
        for (b in out) sb.append(HEX[(b.toInt() shr 4) and 0xF]).append(HEX[b.toInt() and 0xF])
        return sb.toString()
    }

    /** Gives "" for text that is not such a cipher under this key. */
    @JvmStatic
    fun decrypt(text: String, key: String): String {
        return try {
            val bytes = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            // The IV occupies the first 32 hex characters (16 bytes), and everything after it is
            // cipher text whose padding doFinal checks.
            val plain = cipher(Cipher.DECRYPT_MODE, key, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16)
            String(plain, Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
}
