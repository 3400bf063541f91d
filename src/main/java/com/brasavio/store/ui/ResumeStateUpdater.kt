package com.brasavio.store.ui

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.LicenseExpirationChecker
import com.brasavio.store.utils.UpdateChecker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lógica de onResume(): actualiza el estado de la pantalla de detalles
 */
class ResumeStateUpdater(private val activity: GameDetailsActivity) {
    /**
     * Order matters. An expired license stops everything, including the update check. An active
     * download skips every later state reload.
     */
    suspend fun run() {
        
        // 1. Verificar expiración de licencia PRIMERO (antes de cualquier otra cosa)
        val isLicenseExpired = LicenseExpirationChecker.checkAndShowExpirationDialog(activity)
        if (isLicenseExpired) {
            // Si la licencia expiró, el diálogo ya se mostró
            // No continuar con otras operaciones
            return
        }
        
        // 2. Verificar actualizaciones
        UpdateChecker.checkAndShowUpdateIfNeeded(activity)
        
        SecureLog.d("GameDetails", "🔄 onResume() - Actualizando estado...")

        // 3. CRÍTICO: Si hay descarga en progreso, NO recargar estado
        if (activity.isDownloading) {
            // A completion may have been recorded while the activity was paused. These prefs hold
            // the last result, and a missing timestamp of 0L always falls outside the window.
            val prefs = activity.getSharedPreferences("download_service_prefs", Context.MODE_PRIVATE)
            val downloadCompletedGameId = prefs.getInt("last_game_id", -1)
            val downloadCompletedSuccess = prefs.getBoolean("last_success", false)
            val downloadCompletedTimestamp = prefs.getLong("last_timestamp", 0L)
            val isXapkCompleted = prefs.getBoolean("last_is_xapk", false)

            // Si la descarga que completamos es para este juego y es reciente (menos de 5 minutos)
            if (downloadCompletedGameId == activity.game!!.id &&
                System.currentTimeMillis() - downloadCompletedTimestamp < 5 * 60 * 1000
            ) { // 5 minutos
                // This replays only a record for this game newer than 300000 ms (5 × 60 × 1000). A
                // failed record passes the message "Error".
                activity.onDownloadFinished(if (!downloadCompletedSuccess) "Error" else null, downloadCompletedSuccess, isXapkCompleted)
            }

            // NO actualizar UI ni estado hasta que la descarga termine
            return
        }

        // 4. CRÍTICO: NO actualizar UI si hay una verificación inicial pendiente
        if (activity.isPendingCheck) {
            SecureLog.d("GameDetails", "⏳ Verificando estado inicial - NO actualizar")
            return
        }

        // 5. Solo verificar instalación, NO re-obtener datos
        if (activity.game == null) {
            SecureLog.d("GameDetails", "⏳ Game aún no está inicializado, esperando...")
            activity.binding.btnAction.isEnabled = true
            return
        }

        // Actualizar botón del proxy
        activity.updateProxyButton()

        // The button stays disabled through the 500 ms delay and the rechecks, so taps cannot act
        // on stale state.
        activity.binding.btnAction.isEnabled = false
        val originalText = activity.binding.btnAction.text

        activity.binding.btnAction.text = "⏳ Actualizando..."

        // The isDownloadQueued flag is captured before re-verification, because the checks below
        // decide whether a queued download may now start.
        activity.lifecycleScope.launch {
            delay(500L)

            // Guardar estado previo de instalación
            val wasUninstalling = activity.isDownloadQueued

            // Verificar instalación nuevamente
            activity.verifyInstallation()
            activity.checkDownloadedFile()
            // updateActionButton leaves the label alone while an install waits for confirmation,
            // so the text saved above comes back.
            if (activity.isInstalling) activity.binding.btnAction.text = originalText
            // A cachedSize of 0L means the server size was never loaded. It is fetched here,
            // inside this coroutine.
            if (activity.cachedSize == 0L) {
                SecureLog.d("GameDetails", "⚠️ Tamaño del servidor no cargado - Obteniendo ahora...")
                activity.fetchRealApkSize()
            }

            // Si estaba desinstalando, verificar si realmente se desinstaló
            if (wasUninstalling) {
                // The original app is still installed, so the uninstall was cancelled. The queue
                // is cleared and no download starts.
                if (activity.isOriginalInstalled) {
                    // El usuario CANCELÓ la desinstalación
                    SecureLog.d("GameDetails", "❌ Usuario canceló la desinstalación")
                    activity.isDownloadQueued = false
                    activity.binding.btnAction.isEnabled = true
                    return@launch
                } else if (!activity.isGameInstalled) {
                    // ✅ CASO CRÍTICO: Ya se desinstaló, AHORA iniciar la descarga
                    SecureLog.d("GameDetails", "🎉 Desinstalación completada - Iniciando descarga del MOD")
                    activity.isDownloadQueued = false

                    // There is a short pause before the download starts. Without storage
                    // permission, the permission request comes first.
                    delay(300L)

                    // Habilitar botón y AHORA SÍ iniciar descarga
                    activity.binding.btnAction.isEnabled = true
                    if (activity.hasStoragePermission()) {
                        activity.startDownload()
                    } else {
                        activity.requestStoragePermission()
                    }
                    return@launch
                }
            }

            // Actualización normal
            activity.binding.btnAction.isEnabled = true
            SecureLog.d("GameDetails", "✅ Estado actualizado - Botón habilitado")
        }
    }
}
