/*
 * Account and key details carried in KeyVerifyResponse.data; the snake_case property names serve
 * as the JSON field names.
 */
package com.brasavio.store.data.api

data class KeyData(
    val user_id: Int,
    val username: String,
    val email: String = "",
    val key: String,
    val token: String,
    val expires_days: Int,
    val expires_at: Long = 0L,
    val games_allowed: String = "all_in_one"
)
