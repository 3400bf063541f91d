package com.brasavio.store.data.api

// ===== FCM TOKEN MODELS =====
data class FCMTokenRequest(
    val token: String,
    val user_id: String? = "anonymous",
    val device_info: String? = null
)
