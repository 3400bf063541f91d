package com.brasavio.store.data.models

data class UserConfigResponse(
    val success: Boolean,
    val username: String? = null,
    val message: String? = null
)
