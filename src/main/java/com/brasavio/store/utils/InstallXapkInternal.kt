/*
 * Installs an XAPK on the IO dispatcher by extracting it, handing its APKs to the installer,
 * copying any OBB files and deleting the extraction folder, then returns the package name.
 * Progress is reported in fixed steps of 55, 70, 75, 85 and 100. Extraction progress is mapped
 * into 50 to 70, and OBB copying into 85 to 100. Any exception becomes a failure Result, including
 * a failed extraction or OBB copy rethrown by getOrThrow.
 */
package com.brasavio.store.utils

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Instala un XAPK extrayendo primero su contenido.
 * XAPK es un ZIP file que contiene:
 * - APK principal
 * - Split APKs
 * - Archivos OBB (opcionales)
 *
 * @param xapkFile Archivo XAPK
 * @param onProgress Callback de progreso (0-100)
 * @return Result<String> con el paquete instalado o error
 */
internal suspend fun installXapkInternal(
    xapkFile: File,
    onProgress: (Int) -> Unit,
    context: Context
): Result<String> = withContext(Dispatchers.IO) {
    // Scales the extractor's raw values, so 42 after three entries becomes 50 + 8 = 58.
    val extractProgress: (Int) -> Unit = { progress ->
        onProgress(50 + (progress * 0.20).toInt())
    }

    try {
        Log.d("ApkInstaller", "📦 XAPK detectado: ${xapkFile.name}")
        Log.d("ApkInstaller", "🔓 Extrayendo XAPK...")

        // 1. Extraer XAPK (ZIP)
        onProgress(55)
        val extractedFiles = extractXapkArchive(context, xapkFile, extractProgress).getOrThrow()

        Log.d("ApkInstaller", "✅ Extraído: APK=${extractedFiles.apkFile.name}, Total APKs=${extractedFiles.allApkFiles.size}, OBBs=${extractedFiles.obbFiles.size}, Package=${extractedFiles.packageName}")
        onProgress(70)

        // 2. Instalar los APKs
        if (extractedFiles.allApkFiles.size > 1) {
            // More than one APK goes through the split installer together with the original
            // archive path. A single APK is installed alone as the main file.
            Log.d("ApkInstaller", "📲 Instalando ${extractedFiles.allApkFiles.size} Split APKs con PackageInstaller...")
            onProgress(75)
            ApkInstaller.installSplitApks(context, extractedFiles.allApkFiles, xapkFile.absolutePath)
            Log.d("ApkInstaller", "✅ Split APKs enviados al instalador")
        } else {
            Log.d("ApkInstaller", "📲 Instalando APK único...")
            onProgress(75)
            ApkInstaller.installApk(context, extractedFiles.apkFile)
        }

        onProgress(85)

        // 3. Copiar OBBs si existen
        if (extractedFiles.obbFiles.isNotEmpty()) {
            Log.d("ApkInstaller", "📁 Copiando ${extractedFiles.obbFiles.size} archivos OBB...")
            onProgress(90)

            // A copy reporting 100 maps to 85 + 15 = 100.
            val obbProgress: (Int) -> Unit = { progress ->
                onProgress(85 + (progress * 0.15).toInt())
            }

            // The package name may be "unknown" when neither the manifest nor the first APK
            // supplied one.
            ApkInstaller.copyObbFiles(
                context = context,
                packageName = extractedFiles.packageName,
                obbFiles = extractedFiles.obbFiles,
                onProgress = obbProgress
            ).getOrThrow()

            Log.d("ApkInstaller", "✅ OBB copiados correctamente")
        } else {
            Log.d("ApkInstaller", "ℹ️ No hay archivos OBB para copiar")
        }

        onProgress(100)

        // 4. Limpiar archivos temporales
        Log.d("ApkInstaller", "🧹 Limpiando archivos temporales...")
        // This runs only when every earlier step succeeded. The extractor deletes the folder
        // itself only when extraction fails.
        extractedFiles.tempDir.deleteRecursively()

        Log.d("ApkInstaller", "🎉 XAPK instalado exitosamente")
        Result.success(extractedFiles.packageName)

    } catch (e: Exception) {
        Log.e("ApkInstaller", "❌ Error instalando XAPK: ${e.message}", e)
        Result.failure(e)
    }
}
