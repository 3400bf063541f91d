package com.brasavio.store.data.models

// Modelos para solicitudes de juegos


data class GameRequest(
    val id: Int,
    val hwid: String,
    val play_store_link: String,
    val game_name: String? = null,
    val comment: String? = null,
    val status: String,
    val created_at: String,
    val updated_at: String? = null
)
