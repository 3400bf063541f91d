/*
 * Account and license state returned after social sign-in; the timestamp and three flags default
 * to zero or false when not passed in.
 */
package com.brasavio.store.data.models

data class SocialUserData(
    val user_id: Int,
    val username: String,
    val email: String,
    val license_key: String?,
    val days_remaining: Int,
    val expiration_date: String?,
    val expires_at_timestamp: Long = 0,
    val is_expired: Boolean = false,
    val can_claim_free: Boolean = false,
    val already_used_free: Boolean = false
)
