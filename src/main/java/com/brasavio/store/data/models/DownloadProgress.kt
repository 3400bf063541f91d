/*
 * Pairs a game ID with a progress number and its current DownloadStatus.
 */
package com.brasavio.store.data.models

data class DownloadProgress(
    val gameId: Int,
    val progress: Int,
    val status: DownloadStatus
)
