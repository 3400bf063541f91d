package com.brasavio.store.data.models

// ===== CHAT EN VIVO =====
data class SendMessageRequest(
    val hwid: String,
    val username: String,
    val message: String,
    val image_base64: String? = null  // Imagen opcional en base64
)
