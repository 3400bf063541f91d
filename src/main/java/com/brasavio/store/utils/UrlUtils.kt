/*
 * Helpers for URL strings. encodeUrl percent-encodes a few reserved characters in the path of an
 * absolute URL. isValidUrl checks for both a scheme and an authority, and urlEncode form-encodes a
 * whole string as UTF-8. Each falls back to its input, or to false, when parsing or encoding
 * throws.
 */
package com.brasavio.store.utils

import android.net.Uri

import java.net.URLEncoder

fun String.encodeUrl(): String {
    if (isBlank()) return this

    return try {
        // Only a space or a parenthesis triggers rebuilding; a string holding brackets, braces or
        // # but none of these comes back unchanged.
        if (!contains(" ") && !contains("(") && !contains(")")) {
            return this
        }

        val uri = Uri.parse(this)
        // encodedPath keeps existing escapes, and % is never replaced, so those escapes are not
        // encoded twice. For example, /a b(1).png becomes /a%20b%281%29.png.
        val path = uri.encodedPath ?: return this

        val encodedPath = path.split("/").joinToString("/") { segment ->
            if (segment.isEmpty()) segment
            else segment
                .replace(" ", "%20")
                .replace("(", "%28")
                .replace(")", "%29")
                .replace("[", "%5B")
                .replace("]", "%5D")
                .replace("{", "%7B")
                .replace("}", "%7D")
                .replace("#", "%23")
        }

        val scheme = uri.scheme ?: "https"
        // Relative strings have no authority and come back as given. The rebuilt string holds
        // scheme, authority and path, then the query and fragment as given.
        val authority = uri.authority ?: return this

        "$scheme://$authority$encodedPath" + (uri.encodedQuery?.let { "?$it" } ?: "") +
            (uri.encodedFragment?.let { "#$it" } ?: "")

    } catch (e: Exception) {
        android.util.Log.e("UrlUtils", "❌ Error codificando URL: ${e.message}")
        this
    }
}

/**
 * Top-level form of the extension. Both compile to a static method taking one String, so this one
 * gets the JVM name encodeUrlOf to keep the signatures apart.
 */
@JvmName("encodeUrlOf")
fun encodeUrl(url: String): String = url.encodeUrl()

fun String.isValidUrl(): Boolean {
    return try {
        val uri = Uri.parse(this)
        uri.scheme != null && uri.authority != null
    } catch (e: Exception) {
        false
    }
}

fun String.urlEncode(): String {
    return try {
        // Form encoding turns spaces into + and also escapes / and :, so it suits a single query
        // value, not a whole URL.
        URLEncoder.encode(this, "UTF-8")
    } catch (e: Exception) {
        this
    }
}
