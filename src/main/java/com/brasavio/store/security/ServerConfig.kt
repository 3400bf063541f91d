/*
 * Reads the system property anew on every call, with no caching, so any change to it shows up on
 * the next call.
 */
package com.brasavio.store.security

/**
 * The store's auth value for X-Store-Auth, Authorization and KeyVerifyRequest.store_auth. The
 * secret is not part of the source: it comes from the system property brasavio.store.auth and is
 * empty when that is unset.
 */
object ServerConfig {
    fun getAuthHeader(): String = System.getProperty("brasavio.store.auth") ?: ""
}
