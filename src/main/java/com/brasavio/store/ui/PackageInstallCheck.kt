package com.brasavio.store.ui

import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.delay

/**
 * Verificación de la instalación tras el broadcast de cambio de paquetes
 */
class PackageInstallCheck(private val activity: GameDetailsActivity) {
    suspend fun run() {
        // The checks run 500 ms after the broadcast.
        delay(500L)
        SecureLog.d("GameDetails", "🔍 Verificando instalación después del broadcast...")

        // CRÍTICO: Limpiar referencias a archivos previos
        activity.bundleFile = null
        // The old file references are cleared before checkDownloadedFile, so files from before the
        // install are not kept.
        activity.apkFile = null

        activity.verifyInstallation()
        activity.checkDownloadedFile()
        activity.updateActionButton()

        activity.binding.btnAction.isEnabled = true

        // The button is refreshed a second time, posted to the UI thread.
        activity.runOnUiThread { activity.updateActionButton() }

        SecureLog.d("GameDetails", "✅ UI actualizada después de instalación")
    }
}
