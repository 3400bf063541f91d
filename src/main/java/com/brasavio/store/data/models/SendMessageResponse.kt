/*
 * Reply to a sent chat message, carrying its id when given.
 */
package com.brasavio.store.data.models

data class SendMessageResponse(
    val success: Boolean,
    val message: String,
    val message_id: Int? = null
)
