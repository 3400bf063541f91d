package com.brasavio.store.data.models

data class UserConfig(
    val hwid: String,
    val username: String
)
