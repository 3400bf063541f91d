package com.brasavio.store.data.models

// Datos devueltos al reclamar VIP gratis
data class ClaimFreeVIPData(
    val license_key: String,
    val expires_at: String,
    val expires_at_timestamp: Long,
    val days_remaining: Int,
    val game_name: String = "com.dts.freefiremax"
)
