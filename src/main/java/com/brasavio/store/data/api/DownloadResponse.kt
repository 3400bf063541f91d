/*
 * Carries a success flag, a message and a download count together.
 */
package com.brasavio.store.data.api

data class DownloadResponse(
    val success: Boolean,
    val message: String,
    val downloads: Int
)
