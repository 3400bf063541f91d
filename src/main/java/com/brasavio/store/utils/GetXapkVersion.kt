/*
 * Reads version_name from the root manifest.json of an XAPK or APKS archive without extracting
 * anything. It returns null when the file is missing, has another extension, lacks that manifest
 * or key, or cannot be read or parsed.
 */
package com.brasavio.store.utils

import android.util.Log
import java.io.File
import java.util.zip.ZipInputStream
import org.json.JSONObject

/**
 * Extrae la versión de un archivo XAPK (ZIP).
 */
internal suspend fun getXapkVersion(xapkFile: File): String? {
    var zipInputStream: ZipInputStream? = null
    return try {
        if (!xapkFile.exists()) return null
        if (!xapkFile.name.endsWith(".xapk", ignoreCase = true) &&
            !xapkFile.name.endsWith(".apks", ignoreCase = true)) return null

        zipInputStream = ZipInputStream(xapkFile.inputStream())
        var entry = zipInputStream.nextEntry
        var version: String? = null

        while (entry != null) {
            if (entry.name == "manifest.json") {
                // readText stops at the end of this entry, because the zip stream reports end of
                // data separately for each entry.
                val json = zipInputStream.bufferedReader().readText()
                val jsonObject = JSONObject(json)
                version = jsonObject.optString("version_name", null)
                break
            }
            zipInputStream.closeEntry()
            entry = zipInputStream.nextEntry
        }
        zipInputStream.close()
        version
    } catch (e: Exception) {
        zipInputStream?.close()
        Log.e("ApkInstaller", "Error obteniendo versión de XAPK: ${e.message}")
        null
    }
}
