package com.brasavio.store.ui

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════
// MONITOREO INTELIGENTE DE INSTALACIÓN
// ═══════════════════════════════════════════════════════════

fun GameDetailsActivity.monitorInstallation(): Job {
    // Polls every 500 ms while isInstalling stays true.
    return lifecycleScope.launch {
        var ticks = 0
        val packageName = game.package_name.removeSuffix(".mod")  // El MOD se instala con el paquete sin ".mod"
        var installDetected = false
        val maxTicks = 60  // 30 segundos máximo (500ms cada tick)
        
        while (isInstalling) {
            delay(500)
            ticks++
            
            // 1. VERIFICACIÓN: ¿Existe el nuevo paquete?
            val installed = try {
                // getPackageInfo throws when the package is absent, which maps to false.
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: Exception) {
                false
            }
            
            if (installed && !installDetected) {
                SecureLog.d("GameDetails", "✅ App detectada como instalada después de ${ticks * 500}ms")
                runOnUiThread { onInstallSuccessDelayed() }
                break
            }
            
            // 2. DETECCIÓN DE CANCELACIÓN SILENCIOSA: Si abortan sin aviso
            if (!isInstalling) {
                SecureLog.d("GameDetails", "🔄 Flag isInstalling cambió a false externamente")
                runOnUiThread(InstallResultRunnable(this@monitorInstallation, 3))
                break
            }
            
            // ACTUALIZAR UI: Mostrar puntos animados cada 2 segundos
            if (ticks % 4 == 0) {
                // Dots cycle 1, 2, 3, 0 at ticks 4, 8, 12, 16.
                val dots = ".".repeat((ticks / 4) % 4)
                runOnUiThread {
                    if (binding.btnAction.isVisible) {
                        binding.btnAction.text = "Instalando...$dots"
                    }
                }
            }
            
            // 3. DETECCIÓN DE TIMEOUT: Si superamos el máximo de ticks
            if (ticks > maxTicks) {
                SecureLog.w("GameDetails", "⏱️ Timeout de monitoreo - Usuario probablemente canceló")
                runOnUiThread(InstallResultRunnable(this@monitorInstallation, 3))
                break
            }
        }
    }
}
