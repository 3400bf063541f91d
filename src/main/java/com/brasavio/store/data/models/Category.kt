/*
 * Pairs a category's string id with its name and icon text.
 */
package com.brasavio.store.data.models

data class Category(
    val id: String,
    val name: String,
    val icon: String
)
