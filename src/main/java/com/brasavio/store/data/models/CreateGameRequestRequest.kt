package com.brasavio.store.data.models

/**
 * Gson omits null fields by default, so an unset comment is not sent.
 */
data class CreateGameRequestRequest(
    val hwid: String,
    val play_store_link: String,
    val comment: String? = null  // Opcional para comentarios adicionales del usuario
)
