/*
 * Immutable value type for one notification; game_id, image_url, action_url and all game_* fields
 * may be null.
 */
package com.brasavio.store.data.api

data class Notification(
    val id: Int,
    val title: String,
    val message: String,
    val type: String,
    val game_id: Int?,
    val image_url: String?,
    val action_url: String?,
    val created_at: String,
    val game_name: String?,
    val package_name: String?,
    val game_image: String?
)
