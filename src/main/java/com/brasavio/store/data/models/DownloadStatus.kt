/*
 * Possible states of a game download, carried in DownloadProgress.status.
 */
package com.brasavio.store.data.models

enum class DownloadStatus {
    PENDING,
    DOWNLOADING,
    COMPLETED,
    FAILED,
    INSTALLING
}
