/*
 * Reports a download of activity.game to the server as a DownloadRequest, built from the game id
 * and a manufacturer, model and Android release string. Any exception is logged through SecureLog
 * and swallowed, so callers never see a failure.
 */
package com.brasavio.store.ui

import android.os.Build
import com.brasavio.store.data.api.DownloadRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.security.SecureLog

internal suspend fun registerDownload(activity: GameDetailsActivity) {
    try {
        // Obtener información del dispositivo
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} - Android ${Build.VERSION.RELEASE}"

        // Crear request
        val downloadRequest = DownloadRequest(
            game_id = activity.game.id,
            user_id = "user_${activity.game.id}",
            device_info = deviceInfo
        )

        // Registrar descarga en el servidor
        RetrofitClient.apiService.registerDownload(downloadRequest)

    } catch (e: Exception) {
        SecureLog.e("GameDetails", "Error registrando descarga: ${e.message}")
        // No mostrar error al usuario
    }
}
