/*
 * Login reply pairing a success flag and message with nullable UserData.
 */
package com.brasavio.store.data.api

data class LoginResponse(
    val success: Boolean,
    val message: String,
    val data: UserData?
)
