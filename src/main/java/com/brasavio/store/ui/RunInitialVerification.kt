/*
 * Runs the first state check for the game screen in a fixed order: installation status, downloaded
 * file, then download size. Only after these does it refresh the action button. isPendingCheck is
 * raised for the whole run, and it is reset together with the button's enabled state in finally,
 * even if a step throws. The size step sets cachedSize in bytes. It uses the server's
 * Content-Length when that is usable and game.size_mb otherwise, and it switches to the main
 * dispatcher for every text update.
 */
package com.brasavio.store.ui

import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Verifica estado inicial del juego - SÍNCRONO (todo antes de habilitar el botón)
 */
internal suspend fun GameDetailsActivity.runInitialVerification() {
    isPendingCheck = true
    try {
        try {
            verifyInstallation()
            checkDownloadedFile()
            withContext(Dispatchers.IO) {
                // Obtener tamaño REAL del servidor
                try {
                    SecureLog.d("GameDetails", "📏 Obteniendo tamaño desde servidor (SÍNCRONO)...")
                    // On a timeout after 3000 ms the result is null, which takes the same fallback
                    // path as an HTTP error.
                    val response = withTimeoutOrNull(3000) {
                        requestApkInfo()
                    }
                    if (response != null && response.raw().isSuccessful) {
                        // A missing or non-numeric header gives null, so the BD fallback is used.
                        val contentLength = response.raw().header("Content-Length")?.toLongOrNull()
                        if (contentLength != null && contentLength > 0) {
                            // ✅ Tenemos tamaño exacto del servidor
                            cachedSize = contentLength
                            // For example, 52428800 bytes / 1048576 gives "50.00". String.format
                            // uses the default locale, so the decimal separator can differ.
                            val mb = "%.2f".format(contentLength / 1048576.0)
                            withContext(Dispatchers.Main) {
                                setSizeText(mb)
                            }
                            SecureLog.d("GameDetails", "✅ Tamaño servidor: $mb MB")
                        } else {
                            // ❌ No hay Content-Length → usar BD como respaldo
                            cachedSize = game.size_mb * 1048576L
                            // The fallback converts megabytes to bytes. For example, size_mb 120
                            // gives 125829120.
                            withContext(Dispatchers.Main) { setGameSizeText() }
                            SecureLog.w("GameDetails", "⚠️ Sin Content-Length - Usando BD: ${game.size_mb} MB")
                        }
                    } else {
                        // ❌ Error HTTP → usar BD como respaldo
                        cachedSize = game.size_mb * 1048576L
                        withContext(Dispatchers.Main) { setGameSizeText() }
                        SecureLog.w("GameDetails", "⚠️ Error HTTP - Usando BD: ${game.size_mb} MB")
                    }
                } catch (e: Exception) {
                    // ❌ Error → usar BD como respaldo
                    cachedSize = game.size_mb * 1048576L
                    withContext(Dispatchers.Main) { setGameSizeText() }
                    // This catches any exception from the request or the header parsing and falls
                    // back to the BD size.
                    SecureLog.e("GameDetails", "❌ Error: ${e.message} - Usando BD: ${game.size_mb} MB")
                }
            }
            // This runs after cachedSize is set, so the button state can depend on it.
            updateActionButton()
            SecureLog.d("GameDetails", "✅ Estado verificado completamente - Botón listo")
        } catch(e: Exception) {
            // If verifyInstallation or checkDownloadedFile fails, the size lookup and the button
            // update are both skipped.
            SecureLog.e("GameDetails", "❌ Error verificando estado: ${e.message}")
        }
    } finally {
        isPendingCheck = false
        binding.btnAction.isEnabled = true
    }
}
