package com.brasavio.store.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.launch

/**
 * Receptor de broadcasts para detectar cambios en paquetes instalados.
 * Se activa automáticamente cuando se instala, desinstala o reemplaza un paquete.
 */
class PackageChangeReceiver(private val activity: GameDetailsActivity) : BroadcastReceiver() {
    /**
     * Only the shown game's package (package_name less ".mod") is handled. A null intent or missing data gives a
     * null name, which never matches and is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // For a "package:" data URI, the scheme-specific part is the bare package name.
        val packageName = intent?.data?.schemeSpecificPart
        
        // Obtener target desde game.package_name sin .mod
        val gamePackage = activity.game.package_name
        val target = gamePackage.removeSuffix(".mod")
        
        // Log detallado para debugging
        SecureLog.d("GameDetails", "════════════════════════════════════════")
        SecureLog.d("GameDetails", "📦 BROADCAST RECIBIDO")
        SecureLog.d("GameDetails", "   Acción: $action")
        SecureLog.d("GameDetails", "   Package: $packageName")
        SecureLog.d("GameDetails", "   Target esperado: $target")
        SecureLog.d("GameDetails", "   Match: ${packageName == target}")
        SecureLog.d("GameDetails", "════════════════════════════════════════")
        
        if (packageName != target) {
            SecureLog.d("GameDetails", "⏭️ Broadcast ignorado (no coincide con el juego actual)")
            return
        }
        
        when (action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                SecureLog.d("GameDetails", "✅ ¡PAQUETE INSTALADO DETECTADO! $packageName")
                SecureLog.d("GameDetails", "🔄 Actualizando UI en 500ms...")
                // Detener el monitoreo y cerrar el diálogo de instalación
                activity.isInstalling = false
                activity.installJob?.cancel()
                activity.installDialog?.dismiss()
                activity.installDialog = null
                // Runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
                activity.lifecycleScope.launch {
                    PackageInstallCheck(activity).run()
                }
            }
            Intent.ACTION_PACKAGE_REPLACED -> {
                SecureLog.d("GameDetails", "🔄 PAQUETE REEMPLAZADO: $packageName")
                activity.lifecycleScope.launch {
                    PackageRefreshTask(activity).run()
                }
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                SecureLog.d("GameDetails", "❌ PAQUETE DESINSTALADO: $packageName")
                // Both flags are cleared so the button shows the not-installed state.
                activity.isGameInstalled = false
                activity.isOriginalInstalled = false // También marcar que el original fue desinstalado
                activity.updateActionButton()
            }
        }
    }
}
