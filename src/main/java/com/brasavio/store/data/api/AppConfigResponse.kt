/*
 * Pairs a success flag with nullable app settings from the server.
 */
package com.brasavio.store.data.api

data class AppConfigResponse(
    val success: Boolean,
    val data: AppConfig?
)
