/*
 * Pairs a success flag and message with RecoverKeyData, which may be null.
 */
package com.brasavio.store.data.api

data class RecoverKeyResponse(
    val success: Boolean,
    val message: String,
    val data: RecoverKeyData?
)
