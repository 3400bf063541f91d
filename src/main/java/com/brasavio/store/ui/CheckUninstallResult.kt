package com.brasavio.store.ui

import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.delay

/**
 * Runs after an uninstall attempt and decides from the package manager whether it went through;
 * the mod package name minus ".mod" is the original game.
 */
internal suspend fun GameDetailsActivity.checkUninstallResult() {
    delay(500)  // Pequeña espera
    // removeSuffix only strips a trailing ".mod", so "a.b.mod" gives "a.b" and a name without it
    // is checked unchanged.
    val originalPackage = game.package_name.removeSuffix(".mod")
    if (!checkPackageInstalled(originalPackage)) {
        SecureLog.d("GameDetails", "✅ Juego desinstalado correctamente")
        // Flags are cleared before updateActionButton so the button reflects the uninstalled
        // state.
        isGameInstalled = false
        isOriginalGame = false
        isOriginalInstalled = false
        updateActionButton()
        // Recordar al usuario que debe instalar el mod
        // Mostrar diálogo explicativo con botón INSTALAR MOD
        val dialog = AlertDialog.Builder(this)
            .setTitle("Desinstalación Completa")
            .setMessage("La versión original ha sido desinstalada.\n\n¿Deseas instalar la versión MOD ahora?")
            .setPositiveButton("INSTALAR MOD") { _, _ ->
                startApkInstall()
            }
            .setNegativeButton("MÁS TARDE", null)
            .setCancelable(false)
            .create()
        // getButton returns null until the dialog is shown, so styling has to come after show().
        dialog.show()
        // Estilizar botón INSTALAR MOD (amarillo, texto blanco, MÁS GRANDE E IMPACTANTE)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FFC107"))  // Amarillo
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(40, 20, 40, 20)  // Más padding
        }
        // Estilizar botón MÁS TARDE (gris, texto blanco)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#757575"))  // Gris
            textSize = 16f
            setPadding(40, 20, 40, 20)
        }
    } else {
        // Original package still present is treated as the user cancelling the uninstall.
        SecureLog.d("GameDetails", "❌ Usuario canceló")
    }
}
