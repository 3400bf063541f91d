/*
 * Groups a user's name, email, key totals and days remaining.
 */
package com.brasavio.store.data.api

data class UserProfile(
    val username: String,
    val email: String,
    val total_keys: Int,
    val active_keys: Int,
    val days_remaining: Int
)
