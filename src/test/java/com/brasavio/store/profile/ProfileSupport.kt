/*
 * Provides offline, which ProfileFragmentTest wraps around tests that need every server request to
 * fail.
 */
package com.brasavio.store.profile

import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import okhttp3.OkHttpClient

/**
 * Runs [block] with the server unreachable (every HTTP request goes to a dead proxy), as when the
 * phone is offline.
 */
fun offline(block: () -> Unit) {
    val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
    val old = keys.map { System.getProperty(it) }
    // A Kotlin by-lazy property is kept in a static field named with the $delegate suffix; reading
    // it reaches RetrofitClient's shared OkHttpClient.
    val field = RetrofitClient::class.java.getDeclaredField("okHttpClient\$delegate").apply { isAccessible = true }
    val client = (field.get(null) as Lazy<*>).value as OkHttpClient
    try {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "1")
        System.setProperty("http.nonProxyHosts", "")
        // Evicting pooled connections stops a connection that is already open to the server from
        // skipping the dead proxy.
        client.connectionPool.evictAll()
        block()
    } finally {
        // Each property goes back to its earlier value, or is cleared if it had none, even when
        // block throws.
        keys.zip(old).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }
}
