/*
 * Request body for sharing a game; sharer and platform default to "anonymous" and "android".
 */
package com.brasavio.store.data.api

data class ShareRequest(
    val game_id: Int,
    val shared_by: String? = "anonymous",
    val platform: String? = "android"
)
