/*
 * Reinstalls the game from the stored bundle file and shows progress on the action button.
 * isInstalling is raised before the installer call and cleared on any failure, so
 * updateActionButton can rebuild the button state. On success the flag stays set while the system
 * confirmation screen is pending. The button is disabled for the whole call and re-enabled in
 * finally, whatever the outcome.
 */
package com.brasavio.store.ui

import com.brasavio.store.utils.ApkInstaller
import com.brasavio.store.utils.PremiumNotification

internal suspend fun GameDetailsActivity.reinstallGame() {
    try {
        binding.btnAction.isEnabled = false
        binding.btnAction.text = "⏳ Instalando..."

        // ✅ ACTIVAR FLAG: instalación en curso
        isInstalling = true
        binding.btnAction.text = "⏳ Preparando... 0%"

        // A null bundleFile throws here, and the catch below handles it like any other install
        // error.
        val bundleFile = bundleFile!!
        val result = ApkInstaller.reinstallXapk(
            this@reinstallGame,
            bundleFile.absolutePath
        ) { progress ->
            runOnUiThread {
                // runOnUiThread keeps this text change on the main thread, whichever thread calls
                // the callback.
                binding.btnAction.text = "⏳ Instalando... $progress%"
            }
        }

        // Success only means the system installer was opened, so isInstalling stays true until the
        // install is confirmed.
        if (result.isSuccess) {
            binding.btnAction.text = "⏳ Esperando confirmación..."
            showInstallingDialog()
            PremiumNotification.show(
                this@reinstallGame,
                "Confirma la instalación en la pantalla del sistema",
                PremiumNotification.Type.SUCCESS,
                "Instalador abierto"
            )
        } else {
            // The flag is cleared before updateActionButton so the button is not shown as still
            // installing.
            isInstalling = false
            PremiumNotification.show(
                this@reinstallGame,
                result.exceptionOrNull()?.message ?: "Error desconocido",
                PremiumNotification.Type.ERROR,
                "Error al reinstalar"
            )
            updateActionButton()
        }

    } catch (e: Exception) {
        isInstalling = false
        PremiumNotification.show(
            this@reinstallGame,
            e.message ?: "Error desconocido",
            PremiumNotification.Type.ERROR,
            "Error al reinstalar"
        )
        updateActionButton()
    } finally {
        binding.btnAction.isEnabled = true
    }
}
