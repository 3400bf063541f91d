/*
 * Decides whether a local download matches the server's game.version, and then either keeps it as
 * apkFile or bundleFile or deletes it. The version is read from the file's contents, with a reader
 * chosen by isBundleFile. If that fails, the code falls back to a version embedded in the file
 * name. A file with no readable version is deleted. Each path leaves at most one of apkFile and
 * bundleFile set, and every path ends by refreshing the action button.
 */
package com.brasavio.store.ui

import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.ApkInstaller
import kotlinx.coroutines.launch
import java.io.File

internal fun GameDetailsActivity.checkIfApkDownloadedLocal(localFile: File) = lifecycleScope.launch {
    // Bundles and plain APKs need different version readers; a null result from either means the
    // version could not be read.
    val fileVersion = if (isBundleFile(localFile)) {
        ApkInstaller.getXapkVersion(this@checkIfApkDownloadedLocal, localFile)
    } else {
        ApkInstaller.getApkVersion(this@checkIfApkDownloadedLocal, localFile)
    }
    
    SecureLog.d("GameDetails", "📊 Versión archivo: $fileVersion | Versión servidor: ${game.version}")
    
    // SIEMPRE verificar versión, tanto XAPK como APK
    if (fileVersion != null) {
        if (!isSameVersion(fileVersion, game.version)) {
            SecureLog.w("GameDetails", "⚠️ Archivo descargado tiene versión obsoleta ($fileVersion vs ${game.version})")
            SecureLog.w("GameDetails", "🗑️ Eliminando archivo viejo para forzar descarga nueva")
            
            try {
                if (localFile.exists()) {
                    // Both fields are cleared below whether or not this delete succeeds, so
                    // neither keeps pointing at the outdated file.
                    localFile.delete()
                    SecureLog.d("GameDetails", "✅ Archivo viejo eliminado correctamente")
                }
            } catch (e: Exception) {
                SecureLog.e("GameDetails", "❌ Error eliminando archivo viejo: ${e.message}")
            }
            
            apkFile = null
            bundleFile = null
        } else {
            SecureLog.d("GameDetails", "✅ Versión correcta en archivo descargado")
            
            // Exactly one field holds the file, chosen by its type, and the other is cleared.
            if (!isBundleFile(localFile)) {
                SecureLog.d("GameDetails", "✅ APK descargado válido: ${localFile.name}")
                apkFile = localFile
                bundleFile = null
            } else {
                SecureLog.d("GameDetails", "✅ XAPK/APKS descargado válido: ${localFile.name}")
                bundleFile = localFile
                apkFile = null
            }
        }
    } else {
        SecureLog.w("GameDetails", "⚠️ No se pudo leer versión del archivo - Verificando por nombre...")
        
        // Si no se puede leer versión interna, verificar por nombre de archivo
        val versionInFileName = try {
            val regex = """_(\d+\.\d+\.?\d*)_""".toRegex()
            val match = regex.find(localFile.name)
            // Only the first match counts, and group 1 is the version without its underscores; no
            // match yields null.
            match?.groupValues?.get(1)
        } catch (e: Exception) {
            null
        }
        
        if (versionInFileName != null) {
            SecureLog.d("GameDetails", "📝 Versión extraída del nombre: $versionInFileName")
            
            if (!isSameVersion(versionInFileName, game.version)) {
                SecureLog.w("GameDetails", "⚠️ Archivo tiene versión vieja por nombre ($versionInFileName vs ${game.version})")
                SecureLog.w("GameDetails", "🗑️ Eliminando archivo viejo para forzar descarga nueva")
                
                try {
                    if (localFile.exists()) {
                        localFile.delete()
                        SecureLog.d("GameDetails", "✅ Archivo viejo eliminado correctamente")
                    }
                } catch (e: Exception) {
                    SecureLog.e("GameDetails", "❌ Error eliminando archivo viejo: ${e.message}")
                }
                
                apkFile = null
                bundleFile = null
            } else {
                SecureLog.d("GameDetails", "✅ Versión correcta por nombre del archivo")
                // Archivo está bien, continuar
                if (!isBundleFile(localFile)) {
                    apkFile = localFile
                    bundleFile = null
                } else {
                    bundleFile = localFile
                    apkFile = null
                }
            }
        } else {
            // With neither source of a version, the file is handled like an outdated one and
            // removed.
            SecureLog.w("GameDetails", "⚠️ No se puede verificar versión - Eliminando archivo y forzando descarga nueva")
            
            try {
                if (localFile.exists()) {
                    localFile.delete()
                    SecureLog.d("GameDetails", "✅ Archivo sin versión eliminado")
                }
            } catch (e: Exception) {
                SecureLog.e("GameDetails", "❌ Error eliminando archivo: ${e.message}")
            }
            
            apkFile = null
            bundleFile = null
        }
    }
    
    // Runs after every branch, including deletions, so the button reflects the fields just set.
    updateActionButton()
}
