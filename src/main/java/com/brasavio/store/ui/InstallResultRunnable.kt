/*
 * Runnable that applies an install outcome to the details screen. Code 0 shows a success
 * notification, 1 turns the install dialog into a success message and closes it after two seconds,
 * and 2 just closes it. Any other code closes it, resets the installing flag and re-enables the
 * button with a warning.
 */
package com.brasavio.store.ui

import androidx.lifecycle.lifecycleScope
import com.brasavio.store.utils.PremiumNotification
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InstallResultRunnable(private val activity: GameDetailsActivity, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                PremiumNotification.show(activity, "¡Disfruta jugando!", PremiumNotification.Type.SUCCESS, "${activity.game.name} instalado")
            }
            1 -> {
                activity.installDialog?.setTitle("✅ Instalación Exitosa")
                activity.installDialog?.setMessage(
                    "${activity.game.name}\n\n" +
                    "✅ La aplicación se instaló correctamente\n\n" +
                    "🎮 Cerrando en 2s..."
                )
                // Cierra el diálogo tras la cuenta atrás mostrada
                activity.lifecycleScope.launch {
                    delay(2000)
                    // This runs in lifecycleScope, so if the activity is destroyed within the 2 s
                    // the coroutine is cancelled and the dismiss never runs.
                    activity.installDialog?.dismiss()
                    activity.installDialog = null
                }
            }
            2 -> {
                activity.installDialog?.dismiss()
                // After dismissing, the field is nulled so later ?. calls on installDialog become
                // no-ops.
                activity.installDialog = null
            }
            else -> {
                activity.installDialog?.dismiss()
                activity.installDialog = null
                activity.isInstalling = false
                activity.updateActionButton()
                activity.binding.btnAction.isEnabled = true
                PremiumNotification.show(activity, "Si cancelaste, presiona el botón de instalación nuevamente", PremiumNotification.Type.WARNING, "Instalación no completada")
            }
        }
    }
}
