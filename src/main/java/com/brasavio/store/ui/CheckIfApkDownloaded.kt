/*
 * Looks up an existing download for the game's APK URL and name inside the activity's lifecycle
 * coroutine, stores the result in apkFile, and then refreshes the action button.
 */
package com.brasavio.store.ui

import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.ApkInstaller
import kotlinx.coroutines.launch

internal fun GameDetailsActivity.checkIfApkDownloaded() = lifecycleScope.launch {
    try {
        apkFile = ApkInstaller.checkIfDownloaded(this@checkIfApkDownloaded, game.apk_url, game.name)
        if (apkFile != null) {
            SecureLog.d("GameDetails", "✅ APK YA DESCARGADO: ${apkFile!!.name}")
        } else {
            SecureLog.d("GameDetails", "📥 APK no descargado aún")
        }
        
        updateActionButton()
    } catch (e: Exception) {
        SecureLog.e("GameDetails", "❌ Error verificando APK: ${e.message}")
    }
}
