package com.brasavio.store.data.api

// ✅ Registro
data class RegisterRequest(val username: String, val email: String, val password: String)
