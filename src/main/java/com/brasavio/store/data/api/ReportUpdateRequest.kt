/*
 * Carries a game id and device info; when omitted, comment defaults to null and app_version to
 * "1.0".
 */
package com.brasavio.store.data.api

data class ReportUpdateRequest(
val game_id: Int,
val device_info: String,
val comment: String? = null,
val app_version: String? = "1.0"
)
