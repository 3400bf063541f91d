/*
 * Holds one store category with its display fields and game count.
 */
package com.brasavio.store.data.api

data class Category(
    val id: Int,
    val name: String,
    val description: String?,
    val icon: String?,
    val color: String,
    val game_count: Int
)
