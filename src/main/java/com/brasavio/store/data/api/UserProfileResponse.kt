/*
 * Pairs a success flag with a profile that may be null.
 */
package com.brasavio.store.data.api

data class UserProfileResponse(
    val success: Boolean,
    val data: UserProfile?
)
