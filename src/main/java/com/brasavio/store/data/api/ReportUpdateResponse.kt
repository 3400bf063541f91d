/*
 * Holds a reply to an update report: success, message, and optional report, game, version and
 * error fields.
 */
package com.brasavio.store.data.api

data class ReportUpdateResponse(
    val success: Boolean,
    val message: String,
    val report_id: Int? = null,
    val game_name: String? = null,
    val current_version: String? = null,
    val error: String? = null
)
