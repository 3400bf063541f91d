/*
 * Waits 500 ms, checks the install state and downloaded file, then updates the action button so it
 * reflects both checks.
 */
package com.brasavio.store.ui

import kotlinx.coroutines.delay

/**
 * Refresco después de instalación/desinstalación
 */
class PackageRefreshTask(private val activity: GameDetailsActivity) {
    suspend fun run() {
        delay(500L)
        activity.verifyInstallation()
        activity.checkDownloadedFile()
        activity.updateActionButton()
    }
}
