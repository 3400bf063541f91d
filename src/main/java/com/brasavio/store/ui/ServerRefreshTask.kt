/*
 * Fetches the current game from the server on the IO dispatcher and, on success, replaces the
 * activity's game, shows the new version and rechecks install, files and button.
 */
package com.brasavio.store.ui

import com.brasavio.store.data.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refresca los datos del juego desde el servidor en segundo plano
 */
class ServerRefreshTask(private val activity: GameDetailsActivity) {
    suspend fun run() {
        // Any network exception ends the refresh silently and keeps the current game.
        val response = try {
            withContext(Dispatchers.IO) {
                RetrofitClient.apiService.getGameById(activity.game.id)
            }
        } catch (e: Exception) {
            return
        }

        try {
            if (response.isSuccessful && response.body()?.success == true) {
                val games = response.body()?.data
                // A null or empty data list leaves the game unchanged; otherwise the first entry
                // is used.
                if (!games.isNullOrEmpty()) {
                    val serverGame = games[0]
                    // The game is replaced before the checks below, so they run against the
                    // server's data.
                    activity.game = serverGame

                    // Actualizar vista
                    activity.binding.tvVersion.text = "v${serverGame.version}"
                    // Reverificar instalación
                    activity.verifyInstallation()
                    // Reverificar archivos
                    activity.checkDownloadedFile()
                    // Actualizar botón
                    activity.updateActionButton()
                }
            }
        } catch (e: Exception) {
            // Ignorar error
        }
    }
}
