/*
 * Wraps a success flag, a list of Notification items and a total count.
 */
package com.brasavio.store.data.api

data class NotificationsResponse(
    val success: Boolean,
    val data: List<Notification>,
    val total: Int
)
