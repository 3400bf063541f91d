/*
 * Groups key, user identity, expiry in days and token into one value.
 */
package com.brasavio.store.data.api

data class RecoverKeyData(
    val key: String,
    val user_id: Int,
    val username: String,
    val email: String,
    val expires_days: Int,
    val token: String
)
