package com.brasavio.store.data.api

// Generic response wrapper
data class ApiResponse(
    val success: Boolean,
    val message: String
)
