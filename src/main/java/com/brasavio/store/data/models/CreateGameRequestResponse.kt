/*
 * Reply to a game request submission; request_id stays null unless a value is supplied.
 */
package com.brasavio.store.data.models

data class CreateGameRequestResponse(
    val success: Boolean,
    val message: String,
    val request_id: Int? = null
)
