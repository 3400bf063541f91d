package com.brasavio.store.data.models

// Modelo de mensaje de chat
data class ChatMessage(
    val id: Int,
    val username: String,
    val message: String,
    val image_url: String? = null,
    val created_at: String,
    val user_hwid: String
)
