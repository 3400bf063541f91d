/*
 * Unpacks an XAPK zip into a fresh cache folder, sorting each extracted entry by name into APK,
 * OBB or manifest files and reporting progress every third entry. The package name then comes from
 * the manifest's package_name, or else from PackageManager parsing the first APK, and the largest
 * APK becomes the main one. On success the stream is closed and the folder is left for the caller.
 * On any exception the stream is closed, the folder is deleted and a failure Result is returned.
 */
package com.brasavio.store.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.File
import java.util.zip.ZipInputStream
import org.json.JSONObject

/**
 * Extrae el archivo XAPK (ZIP) y retorna la información necesaria para instalarlo.
 */
internal suspend fun extractXapkArchive(
    context: Context,
    xapkFile: File,
    onProgress: (Int) -> Unit
): Result<ApkInstaller.XapkData> {
    // The timestamp gives each call its own folder. It is returned as tempDir, and the caller
    // deletes it; a failed extraction deletes it here.
    val extractDir = File(context.cacheDir, "xapk_temp_${System.currentTimeMillis()}")
    var zipInputStream: ZipInputStream? = null
    return try {
        Log.d("ApkInstaller", "📂 Creando directorio temporal...")
        extractDir.mkdirs()

        Log.d("ApkInstaller", "🗜️ Descomprimiendo XAPK (ZIP)...")
        zipInputStream = ZipInputStream(xapkFile.inputStream())
        var entry = zipInputStream.nextEntry

        val allApkFiles = mutableListOf<File>()
        var obbFiles = mutableListOf<File>()
        var manifestFile: File? = null
        var entryCount = 0

        while (entry != null) {
            val entryName = entry.name
            val outputFile = File(extractDir, entryName)

            // Rechazar entradas que salgan del directorio temporal
            val outputPath = outputFile.canonicalPath
            val extractPath = extractDir.canonicalPath
            // Canonical paths resolve entries such as ../x before the comparison, and appending
            // the separator stops a sibling folder whose name merely starts with the temp folder's
            // name from passing.
            if (outputPath != extractPath && !outputPath.startsWith(extractPath + File.separator)) {
                throw SecurityException("Entrada inválida en el XAPK: $entryName")
            }

            if (entry.isDirectory) {
                outputFile.mkdirs()
            } else {
                outputFile.parentFile?.mkdirs()
                outputFile.outputStream().buffered(8 * 1024 * 1024).use { outputStream ->
                    val buffer = ByteArray(8 * 1024 * 1024)
                    var len: Int
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies just one entry.
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }

                when {
                    // Matching is by suffix and is case-sensitive, so APKs in subfolders count
                    // too, while manifest.json is taken only from the archive root.
                    entryName.endsWith(".apk") -> allApkFiles.add(outputFile)
                    entryName.endsWith(".obb") -> obbFiles.add(outputFile)
                    entryName == "manifest.json" -> manifestFile = outputFile
                }
            }

            zipInputStream.closeEntry()
            entry = zipInputStream.nextEntry

            entryCount++
            if (entryCount % 3 == 0) {
                // This equals entryCount*4+30 with integer division: 3 entries report 42 and 6
                // report 54, and the value keeps rising with the count, reaching 102 at 18
                // entries.
                onProgress(entryCount * 40 / 10 + 30)
            }
        }
        zipInputStream.close()

        Log.d("ApkInstaller", "✅ XAPK descomprimido: ${allApkFiles.size} APKs, ${obbFiles.size} OBBs")

        // Obtener package name
        var packageName = "unknown"
        // A manifest without package_name leaves "unknown" and the APK is not tried. Malformed
        // JSON throws, which fails the whole extraction.
        if (manifestFile != null && manifestFile.exists()) {
            val manifestJson = JSONObject(manifestFile.readText())
            packageName = manifestJson.optString("package_name", "unknown")
        } else {
            val firstApk = allApkFiles.firstOrNull()
            if (firstApk != null) {
                val packageInfo = context.packageManager.let { pm ->
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        pm.getPackageArchiveInfo(firstApk.absolutePath, PackageManager.PackageInfoFlags.of(0))
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getPackageArchiveInfo(firstApk.absolutePath, 0)
                    }
                }
                packageName = packageInfo?.packageName ?: "unknown"
            }
        }

        // APK principal (el más grande)
        val mainApk = allApkFiles.maxByOrNull { it.length() }
            ?: throw Exception("No se encontró APK en el XAPK")

        Log.d("ApkInstaller", "📋 APK principal: ${mainApk.name}, Total APKs: ${allApkFiles.size}")

        Result.success(ApkInstaller.XapkData(
            apkFile = mainApk,
            allApkFiles = allApkFiles,
            obbFiles = obbFiles,
            packageName = packageName,
            tempDir = extractDir
        ))
    } catch (e: Exception) {
        zipInputStream?.close()
        // Removes every file extracted so far, so a failed call leaves nothing behind in the
        // cache.
        extractDir.deleteRecursively()
        Result.failure(e)
    }
}
