/*
 * Key verification reply: a success flag, a message, and a nullable KeyData payload.
 */
package com.brasavio.store.data.api

data class KeyVerifyResponse(
    val success: Boolean,
    val message: String,
    val data: KeyData?
)
