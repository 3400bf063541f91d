/*
 * Wraps a reset reply: success flag, message, and ResetHWIDData details that may be null.
 */
package com.brasavio.store.data.api

data class ResetHWIDResponse(
    val success: Boolean,
    val message: String,
    val data: ResetHWIDData?
)
