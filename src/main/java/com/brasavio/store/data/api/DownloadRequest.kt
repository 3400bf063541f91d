package com.brasavio.store.data.api

// ===== DOWNLOAD MODELS =====
data class DownloadRequest(
    val game_id: Int,
    val user_id: String? = "anonymous",
    val device_info: String? = null
)
