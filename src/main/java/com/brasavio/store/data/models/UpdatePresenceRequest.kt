/*
 * Presence update for a chat user, keyed by hwid and username; update_presence defaults to true.
 */
package com.brasavio.store.data.models

data class UpdatePresenceRequest(
    val hwid: String,
    val username: String,
    val update_presence: Boolean = true
)
