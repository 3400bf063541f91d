/*
 * Both signing and checking use the same key text, and verify recomputes the signature and then
 * compares it.
 */
package com.brasavio.store.security

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** HMAC-SHA256 over UTF-8 text, as a lowercase hex string. */
object HMACHelper {
    private const val ALGORITHM = "HmacSHA256"

    fun sign(data: String, key: String): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM))
        // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 MAC is always 64
        // characters long.
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /**
     * The given signature is lowercased first, so uppercase hex still matches;
     * MessageDigest.isEqual returns false on a length mismatch and otherwise checks every byte.
     */
    fun verify(data: String, signature: String, key: String): Boolean =
        MessageDigest.isEqual(sign(data, key).toByteArray(), signature.lowercase().toByteArray())
}
