package com.brasavio.store.data.api

// ✅ Recuperar clave
data class RecoverKeyRequest(
    val hwid: String
)
