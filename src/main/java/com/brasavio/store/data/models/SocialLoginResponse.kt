/*
 * Social sign-in reply whose nullable data holds the user's account and license state.
 */
package com.brasavio.store.data.models

data class SocialLoginResponse(
    val success: Boolean,
    val message: String,
    val data: SocialUserData?
)
