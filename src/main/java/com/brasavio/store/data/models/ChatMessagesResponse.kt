/*
 * Carries chat messages, a total, and an online count defaulting to zero.
 */
package com.brasavio.store.data.models

data class ChatMessagesResponse(
    val success: Boolean,
    val messages: List<ChatMessage>,
    val online_count: Int = 0,
    val total: Int
)
