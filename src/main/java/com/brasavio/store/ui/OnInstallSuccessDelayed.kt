package com.brasavio.store.ui

import androidx.lifecycle.lifecycleScope
import com.brasavio.store.utils.PremiumNotification
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════
// MANEJO DE ÉXITO DE INSTALACIÓN (CON DELAY)
// ═══════════════════════════════════════════════════════════

fun GameDetailsActivity.onInstallSuccessDelayed() {
    // Runs in lifecycleScope, so the delayed work is dropped if the activity is destroyed within
    // the 2 seconds.
    lifecycleScope.launch {
        // Esperamos 2 segundos
        delay(2000)
        
        // Cerramos el diálogo de instalación
        installDialog?.dismiss()
        installDialog = null
        
        // Actualizamos estado de instalación
        isInstalling = false
        verifyInstallation()
        updateActionButton()
        binding.btnAction.isEnabled = true
        
        // Notificación de éxito
        PremiumNotification.show(this@onInstallSuccessDelayed, "¡Disfruta jugando!", PremiumNotification.Type.SUCCESS, "${game.name} instalado")
    }
}
