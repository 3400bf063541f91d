package com.brasavio.store.data.api

// Categories API Response
data class CategoriesResponse(
    val success: Boolean,
    val data: List<Category>,
    val total: Int
)
