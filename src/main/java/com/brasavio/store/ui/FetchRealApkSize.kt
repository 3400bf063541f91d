/*
 * Asks the server for the APK's size in the background and reads it from the Content-Length
 * header, falling back to setGameSizeText after a timeout, an error or a missing or zero length.
 * On success it stores the byte count in cachedSize, shows it in megabytes on the main thread and
 * then calls checkIfApkDownloaded, unless isPendingCheck is set.
 */
package com.brasavio.store.ui

import com.brasavio.store.security.SecureLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun GameDetailsActivity.fetchRealApkSize() {
    try {
        SecureLog.d("GameDetails", "📏 Obteniendo tamaño desde servidor (en segundo plano)...")
        
        // ✅ Timeout de 5 segundos
        val response = withTimeoutOrNull(5000) {
            // withTimeoutOrNull yields null after 5000 ms, so a slow server ends in the fallback
            // branch instead of waiting.
            fetchApkInfo()
        }
        
        if (response != null && response.isSuccessful) {
            val contentLength = response.headers().get("Content-Length")?.toLongOrNull()
            
            if (contentLength != null && contentLength > 0) {
                cachedSize = contentLength
                // For example, 52428800 bytes / 1048576 gives "50.00"; String.format uses the
                // default locale.
                val sizeMB = String.format("%.2f", contentLength / (1024.0 * 1024.0))
                
                withContext(Dispatchers.Main) {
                    setSizeText(sizeMB)                   
                }
                
                SecureLog.d("GameDetails", "✅ Tamaño servidor: $sizeMB MB")

                // The download check runs only after cachedSize holds the server's length.
                if (!isPendingCheck) {
                    withContext(Dispatchers.Main) {
                        checkIfApkDownloaded()
                    }
                }
            } else {
                withContext(Dispatchers.Main) { 
                    setGameSizeText()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                setGameSizeText()
            }
            SecureLog.w("GameDetails", "⚠️ No se pudo obtener tamaño (timeout o error)")
        }
    } catch (e: Exception) {
        // Exceptions from the request also end in the fallback text.
        withContext(Dispatchers.Main) {
            setGameSizeText()
        }
        SecureLog.e("GameDetails", "❌ Error obteniendo tamaño: ${e.message}")
    }
}
