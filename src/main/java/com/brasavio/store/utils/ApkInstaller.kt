/*
 * Downloads plain APKs and .xapk/.apks bundles into a per-app Downloads subfolder, resuming
 * partial transfers, and hands them to the system installer. downloadAndInstall is the entry
 * point: it picks a file name and calls downloadApk. A plain APK then opens the installer through
 * installApk. A bundle, or a file named .apk whose zip holds two or more APKs, is renamed and
 * passed to installXapkInternal, or returned untouched when autoInstall is false. extractXapk
 * unpacks bundles into a cache folder, copyObbFiles places OBBs, and installSplitApks writes split
 * APKs into one PackageInstaller session whose result comes back as a broadcast. Two shared OkHttp
 * clients serve short HEAD size probes and pooled downloads, and validateApk's PackageManager
 * parse decides whether existing files are reused and installs proceed.
 */
package com.brasavio.store.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.InetAddress
import java.nio.channels.FileLock
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Instalador de APKs y XAPKs
 * Soporta archivos XAPK que contienen APK + OBB
 */
object ApkInstaller {
    
    private const val TAG = "ApkInstaller"
    
    // Clase para almacenar información de XAPK extraído
    data class XapkData(
        val apkFile: File,
        val allApkFiles: List<File>,  // Todos los APKs (base + splits)
        val obbFiles: List<File>,
        val packageName: String,
        val tempDir: File
    )
    
    /**
     * Returned by downloadAndInstall. isXapk tells whether the bundle path was taken. packageName
     * is empty for plain APKs and for bundles left for manual install. filePath is where the
     * downloaded, possibly renamed, file ends up.
     */
    data class XapkInstallResult(
        val isXapk: Boolean,
        val packageName: String,
        val filePath: String = ""
    )
    
    /**
     * Verifica si un archivo es un XAPK/APKS por su extensión
     */
    private fun isXapkFile(file: File): Boolean {
        /**
         * The decision rests on the extension alone; contents are not inspected. A bundle saved
         * under a .apk name returns false here and is only caught later by the zip scan in
         * downloadAndInstall. Lowercasing first lets ".XAPK" or ".Apks" match.
         */
        val fname = file.name.lowercase()
        
        val isXapkExt = fname.endsWith(".xapk") || fname.endsWith(".apks")
        
        if (isXapkExt) {
            // Reaching this branch means the name ends in .xapk or .apks, so anything other than
            // .xapk is logged as APKS.
            Log.d(TAG, "📦 Detectado ${if (fname.endsWith(".xapk")) "XAPK" else "APKS"} por extensión")
            return true
        }
        
        return false
    }
    
    /**
     * Verifica si ya existe un APK descargado (comparando con el tamaño remoto)
     */
    suspend fun checkIfDownloaded(
        context: Context,
        apkUrl: String,
        gameName: String
    ): File? = withContext(Dispatchers.IO) {
        // Any failure (no network, bad URL, storage error) is swallowed by the catch below and
        // reported as null, meaning "not downloaded".
        try {
            // From Android 10 the app-specific external Downloads directory is used, which needs
            // no storage permission; older versions use the public Downloads folder. downloadApk
            // and checkIfDownloadedLocal build the same path, so all three must stay in step.
            val downloadDir = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            } else {
                java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            }
            
            // A missing folder means nothing was ever saved, so this returns before spending a
            // network request.
            if (!downloadDir.exists()) return@withContext null
            
            // Obtener información del archivo remoto
            val headRequest = okhttp3.Request.Builder()
                .url(apkUrl)
                .method("HEAD", null)
                .addHeader("User-Agent", "BrasaVio/1.0 (Android)")
                .build()
            
            // A blocking execute is acceptable because withContext(Dispatchers.IO) has already
            // moved this work off the calling thread.
            val headResponse = headClient.newCall(headRequest).execute()
            // Only a null body maps to 0L, and 0L switches off the size comparison further down.
            val expectedSize = headResponse.body?.contentLength() ?: 0L
            
            val disposition = headResponse.header("Content-Disposition")
            // The regex captures the text after filename= or filename*=, skipping an optional
            // opening quote and stopping at a quote or semicolon. For example, `attachment;
            // filename="Space_Race_v2.apk"` yields "Space_Race_v2.apk".
            val expectedFileName = disposition?.let {
                val filenameRegex = Regex("""filename[*]?=["']?([^"';]+)""")
                filenameRegex.find(it)?.groupValues?.get(1)?.trim()
            }
            
            // Without a server-supplied name, spaces become underscores and .apk is appended:
            // "Space Race" becomes "Space_Race.apk". This matches the fallback naming in
            // downloadAndInstall.
            val fileName = expectedFileName ?: "${gameName.replace(" ", "_")}.apk"
            
            // Only the headers were needed, so the response is released before the local directory
            // is searched.
            headResponse.close()
            
            // A found file whose length differs from a known remote size counts as partial or
            // stale. For example, 31,457,280 bytes on disk against 52,428,800 reported returns
            // null, so the caller downloads again.
            val existingFile = findExistingApk(downloadDir, gameName, fileName)
            if (existingFile != null) {
                // Descartar si el tamaño no coincide con el remoto
                if (existingFile.length() != expectedSize && expectedSize != 0L) {
                    return@withContext null
                }
                return@withContext existingFile
            }
            
            return@withContext null
        } catch (e: Exception) {
            return@withContext null
        }
    }
    
    /**
     * The exact expected name wins. Otherwise the first entry is returned whose name contains
     * gameName (ignoring case), or whose name before the last dot equals fileName's, and which
     * ends in .apk or .xapk. These suffix tests are case-sensitive and leave .apks out. listFiles
     * gives no defined order, so when several files match, which one comes first is not fixed.
     */
    fun findExistingApk(downloadDir: File, gameName: String, fileName: String): File? {
        // Buscar exactamente el archivo esperado
        val exactFile = java.io.File(downloadDir, fileName)
        if (exactFile.exists()) {
            return exactFile
        }
        
        // Buscar por similitud de nombre
        val possibleFiles = downloadDir.listFiles { file ->
            val nameMatch = file.name.contains(gameName, ignoreCase = true) || 
                          fileName.substringBeforeLast(".").equals(file.name.substringBeforeLast("."), ignoreCase = true)
            nameMatch && (file.name.endsWith(".apk") || file.name.endsWith(".xapk"))
        }
        
        // listFiles returns null when the directory cannot be listed, and that also yields null.
        return possibleFiles?.firstOrNull()
    }
    
    /**
     * Verifica de forma síncrona si ya existe un APK o bundle descargado
     * Devuelve el archivo si existe, sin modificarlo
     */
    fun checkIfDownloadedLocal(context: Context, gameName: String): File? {
        // Purely local: no request is made and files are matched by a name prefix alone, so a
        // stale or partial file with a matching name and non-zero length is still returned.
        return try {
            val baseDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            } else {
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            }
            
            if (!baseDir.exists()) return null
            
            // Buscar cualquier APK o bundle del mismo juego
            val normalizedGameName = gameName.replace(" ", "_").lowercase()
            // Only the first 15 characters of the normalized name are searched. "Galactic Racers
            // Deluxe" becomes "galactic_racers", so any other title starting the same way also
            // matches.
            val searchPrefix = normalizedGameName.take(15)
            
            // Empty files are skipped. Unlike findExistingApk, .apks counts here, and among
            // several matches the most recently modified file wins.
            baseDir.listFiles { file ->
                val fname = file.name.lowercase()
                fname.contains(searchPrefix) &&
                       (fname.endsWith(".apk") || fname.endsWith(".xapk") || fname.endsWith(".apks")) &&
                       file.length() > 0
            }?.maxByOrNull { it.lastModified() }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Descarga e instala un APK o XAPK
     * Soporta archivos XAPK que contienen APK + OBB
     */
    
    suspend fun downloadAndInstall(
        context: Context,
        apkUrl: String,
        gameName: String,
        gameVersion: String,
        onProgress: (Int) -> Unit,
        onXapkInstalling: () -> Unit = {},
        autoInstall: Boolean = true  // ✅ Si es false, NO instala XAPK automáticamente
    ): Result<XapkInstallResult> {
        // autoInstall only affects bundles that are recognised by extension; plain APKs always
        // open the installer.
        val waitForManualInstall = !autoInstall
        
        // 1. Obtener nombre de la URL, sin query params
        var fileName = apkUrl.substringAfterLast("/").substringBefore("?")
        
        // 2. Fallback si no tiene una extensión conocida
        if (!fileName.endsWith(".xapk", ignoreCase = true) && !fileName.endsWith(".apks", ignoreCase = true) && !fileName.endsWith(".apk", ignoreCase = true)) {
            // The extension test ignores case, and the fallback is always .apk. A bundle served
            // from a URL without an extension therefore starts out as .apk and is only recognised
            // by the zip scan below.
            fileName = "${gameName.replace(" ", "_")}.apk"
        }
        
        // Descargar el archivo
        val downloadResult = downloadApk(context, apkUrl, fileName, onProgress)
        if (downloadResult.isFailure) {
            return Result.failure(downloadResult.exceptionOrNull() ?: Exception("Error desconocido"))
        }
        
        var file = downloadResult.getOrNull() ?: return Result.failure(Exception("Error al obtener archivo"))
        
        // ✅ CASO 1: APK NORMAL - Instalar directamente
        if (!isXapkFile(file)) {
            Log.d(TAG, "📱 APK NORMAL detectado, instalando...")
            // installApk returns false both when validation fails and when the installer cannot be
            // launched; either case leads into the bundle check below.
            val installed = installApk(context, file)
            
            if (installed) {
                return Result.success(XapkInstallResult(
                    isXapk = false,
                    packageName = "",
                    filePath = file.absolutePath
                ))
            } else {
                // Verificar si es un bundle mal nombrado
                Log.w(TAG, "⚠️ APK inválido - Verificando si es bundle mal nombrado...")
                
                // Verificar si realmente es un XAPK/APKS mal nombrado buscando archivos .apk dentro
                val isActuallyBundle = try {
                    // Reads at most ten entries and returns true as soon as a second .apk entry
                    // appears. A zip holding a single APK, or APKs only past the tenth entry,
                    // counts as not a bundle. Unreadable input ends up false.
                    ZipInputStream(FileInputStream(file)).use { zis ->
                        var entry = zis.nextEntry
                        var count = 0
                        var apkCount = 0
                        
                        while (entry != null && count < 10) {
                            val name = entry.name.lowercase()
                            if (name.endsWith(".apk")) {
                                apkCount++
                                if (apkCount >= 2) {  // Si encuentra 2+ APKs, es un bundle
                                    // return@use leaves the use block with true; the stream is
                                    // still closed by use.
                                    return@use true
                                }
                            }
                            zis.closeEntry()
                            entry = zis.nextEntry
                            count++
                        }
                        false
                    }
                } catch (e: Exception) {
                    false
                }
                
                if (isActuallyBundle) {
                    Log.d(TAG, "✅ Es un APKS mal nombrado - Renombrando...")
                    // Every ".apk" occurrence in the name is replaced (case-sensitive), so
                    // "game.apk" becomes "game.apks".
                    val correctFile = File(file.parent, file.name.replace(".apk", ".apks"))
                    file.renameTo(correctFile)
                    file = correctFile
                    
                    // Continuar con la instalación del bundle
                    onXapkInstalling()
                    
                    return try {
                        val xapkResult = installXapkInternal(file, onProgress, context)
                        if (xapkResult.isFailure) {
                            Result.failure(xapkResult.exceptionOrNull() ?: Exception("Error instalando bundle"))
                        } else {
                            Result.success(XapkInstallResult(
                                isXapk = true,
                                packageName = xapkResult.getOrNull() ?: "",
                                filePath = file.absolutePath
                            ))
                        }
                    } catch (e: Exception) {
                        Result.failure(e)
                    }
                } else {
                    Log.e(TAG, "❌ Archivo realmente corrupto, eliminando: ${file.name}")
                    // Deletion happens only when the file is neither a valid APK nor a recognised
                    // bundle, so the next call downloads it afresh.
                    file.delete()
                    return Result.failure(Exception("APK inválido o corrupto"))
                }
            }
        }
        
        // ✅ CASO 2: BUNDLE DETECTADO - Detectar tipo y manejar según waitForManualInstall
        val bundleType = detectBundleType(file)
        Log.d(TAG, "🎮 BUNDLE DETECTADO: $bundleType")
        onXapkInstalling()  // ✅ Mostrar "Procesando bundle..."
        
        // Asegurar extensión correcta
        if (!file.name.endsWith(".xapk", ignoreCase = true) && 
            !file.name.endsWith(".apks", ignoreCase = true)) {
            val correctFileName = file.name.replace(".apk", ".$bundleType", ignoreCase = true)
            val correctFile = File(file.parent, correctFileName)
            Log.d(TAG, "📝 Renombrando a .$bundleType")
            file.renameTo(correctFile)
            file = correctFile
        }
        
        // ✅ Si waitForManualInstall es true, NO instalar automáticamente
        // Devolver éxito con info del bundle para que la UI pregunte al usuario
        if (waitForManualInstall) {
            Log.d(TAG, "📦 XAPK descargado - esperando elección del usuario")
            return Result.success(XapkInstallResult(
                isXapk = true,
                packageName = "",  // Se obtendrá después de extraer
                filePath = file.absolutePath
            ))
        }
        
        // ✅ Instalación automática
        return try {
            // Same handling as the renamed-bundle branch above: a failure carries
            // installXapkInternal's exception, and a success carries the package name it returned,
            // or "".
            val xapkResult = installXapkInternal(file, onProgress, context)
            if (xapkResult.isFailure) {
                Result.failure(xapkResult.exceptionOrNull() ?: Exception("Error instalando bundle"))
            } else {
                Result.success(XapkInstallResult(
                    isXapk = true,
                    packageName = xapkResult.getOrNull() ?: "",
                    filePath = file.absolutePath
                ))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Descarga un APK y lo guarda en la carpeta de Descargas/BrasaVio.
     *
     * ✅ Resume con HTTP Range (hasta 10 reintentos)
     * ✅ Buffer de 512 KB
     * ✅ Verificación de tamaño esperado antes de dar como completo
     */

    // ── Clientes HTTP reutilizables ───────────────────────────────────────────
    // ConnectionPool mantiene los sockets TCP vivos entre reintentos.
    private val downloadClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(0, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(true)
        .connectionPool(ConnectionPool(5, 2, TimeUnit.MINUTES))
        .apply {
            // DNS con caché en memoria por host
            val cache = mutableMapOf<String, List<InetAddress>>()
            // The cache map lives as long as the object and entries never expire, so each host
            // keeps the addresses of its first lookup for every later download.
            dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> {
                    return cache.getOrPut(hostname) { Dns.SYSTEM.lookup(hostname) }
                }
            })
        }
        .build()

    /**
     * Five-second timeouts and no connection retry make a size probe fail fast; callers turn any
     * failure into -1 or null.
     */
    private val headClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Streams the URL into a temp file in the app cache, then copies it to the final Downloads
     * folder and returns that file. The first two retries resume with a Range header; from the
     * third attempt onward the partial file is discarded. A download counts as complete only when
     * a total size is known. Progress stays at most 98 while streaming, then goes to 99 before the
     * copy and 100 on success.
     */
    suspend fun downloadApk(
        context: Context,
        url: String,
        fileName: String,
        onProgress: (Int) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) {
        // Buffer de escritura a disco (512 KB)
        val bufferSize = 512 * 1024

        // =====================================================================
        // 1. CARPETAS DE DESTINO
        // =====================================================================
        val cacheDir  = File(context.cacheDir, "BrasaVio/temp").apply { mkdirs() }
        // Same folder choice as checkIfDownloaded, but the folders are created here if missing.
        val finalDir  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BrasaVio").apply { mkdirs() }
        } else {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "BrasaVio").apply { mkdirs() }
        }

        // =====================================================================
        // 2. NOMBRES EXACTOS (por extensión real — nunca detectar bundle por tamaño)
        // =====================================================================
        val normalizedName          = fileName.replace(" ", "_")
        val originalExtension       = fileName.substringAfterLast(".", "")
        // With an extension present the normalized name is used as is, e.g. "My Game.apk" becomes
        // "My_Game.apk".
        val normalizedWithExtension = if (originalExtension.isNotEmpty() && originalExtension != fileName)
                                          normalizedName else "$normalizedName.$originalExtension"

        // Temp and final files share a name. Partial data stays in the internal cache, so the
        // Downloads folder only receives finished files.
        val tempFile     = File(cacheDir, normalizedWithExtension)
        val finalApkFile = File(finalDir, normalizedWithExtension)

        // =====================================================================
        // 3. SANITY CHECK — APK ya completo (corrupción previa)
        // =====================================================================
        val isBundle = normalizedWithExtension.endsWith(".xapk", ignoreCase = true) ||
                       normalizedWithExtension.endsWith(".apks", ignoreCase = true)
        // Only plain APKs over 100 MB already in place are re-validated and reused. A 150 MB valid
        // file returns at once with progress 100; smaller existing files are downloaded again and
        // overwritten by the final copy.
        if (!isBundle && finalApkFile.exists() && finalApkFile.length() > 100L * 1024 * 1024) {
            Log.d(TAG, "🔍 APK existente ${finalApkFile.length()} bytes — verificando integridad...")
            if (validateApk(context, finalApkFile)) {
                onProgress(100)
                Log.d(TAG, "✅ APK ya existe y es válido: ${finalApkFile.absolutePath}")
                return@withContext Result.success(finalApkFile)
            } else {
                Log.e(TAG, "⚠️ APK corrupto — eliminando para re-descarga")
                finalApkFile.delete()
            }
        }

        // =====================================================================
        // 4. VERIFICACIÓN DE ESPACIO EN DISCO
        // =====================================================================
        if (!hasEnoughSpace(context, 500L * 1024 * 1024)) {
            return@withContext Result.failure(Exception("Espacio insuficiente (se necesitan 500 MB,)"))
        }

        // =====================================================================
        // 5. HEAD — un solo request para obtener Content-Length server-side
        // =====================================================================
        val totalSizeFromServer: Long = try {
            // The HEAD Content-Length becomes the total. A non-2xx status, a missing or
            // non-numeric header, or any exception gives -1L.
            headClient.newCall(
                Request.Builder().url(url).head()
                    .header("Cache-Control", "no-store")
                    .build()
            ).execute().use { headResp ->
                if (headResp.isSuccessful)
                    headResp.header("Content-Length")?.toLongOrNull() ?: -1L
                else -1L
            }
        } catch (e: Exception) { -1L }
        // -1L means the total is unknown, and each attempt then tries to infer it from the GET
        // response.
        val totalSize = totalSizeFromServer  // -1L si no se pudo obtener

        // =====================================================================
        // 6. BUCLE DE REINTENTOS — progreso SIEMPRE desde el archivo real en disco
        // =====================================================================
        val maxRetries    = 10
        var attempt       = 0
        var successValue: Result<File>? = null

        // The loop ends when successValue is set, either to success or to the failure recorded on
        // the last attempt. attempt grows in both the incomplete branch and the catch.
        while (attempt < maxRetries && successValue == null) {
            // Declared per attempt and outside the try so the finally block can release the lock
            // and close the file even after a mid-transfer exception.
            var writeFile:     RandomAccessFile? = null
            var fileLock:      FileLock? = null

            try {
                // Progreso = bytes reales en disco (lectura pura, sin lock)
                val alreadyDownloaded: Long = tempFile.takeIf { it.exists() }?.length() ?: 0L

                if (alreadyDownloaded > 0L) {
                    Log.d(TAG, "🔄 Continuando desde ${alreadyDownloaded / 1024 / 1024} MB...")
                }

                // newBuilder() comparte el mismo ConnectionPool y DNS del downloadClient
                val activeClient = downloadClient.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .callTimeout(0, TimeUnit.SECONDS)
                    .build()

                activeClient.newCall(
                    Request.Builder().url(url).get()
                        .header("Cache-Control", "no-store, no-cache, max-age=0")
                        .header("Pragma", "no-cache")
                        .header("User-Agent", "BrasaVio/1.6.1 (Android)")
                        .apply {
                            // Tercer reintento en adelante: pide el archivo completo desde 0
                            if (alreadyDownloaded > 0L && attempt >= 2) {
                                Log.d(TAG, "⚠️ Intento ${attempt + 1}/$maxRetries — descarga desde 0 (evita bloqueo de caché de servidor)")
                                tempFile.delete()
                            } else if (alreadyDownloaded > 0L) {
                                // An open-ended range: 10,485,760 bytes on disk gives
                                // "bytes=10485760-".
                                header("Range", "bytes=$alreadyDownloaded-")
                            }
                        }
                        .build()
                ).execute().use { response ->

                    if (!response.isSuccessful && response.code != 206) {
                        throw Exception("HTTP ${response.code} al conectar con el servidor")
                    }

                    // Bytes que llegarán en ESTA sesión (header puede ser incorrecto en proxies/CDN)
                    val sessionBytes = response.body?.contentLength() ?: -1L

                    // totalSize ya fue obtenido por HEAD antes del bucle.
                    // Si el HEAD falló (-1L): intentar inferir desde Content-Length.
                    val finalTotalSize: Long = when {
                        totalSize > 0L                                      -> totalSize
                        response.code == 206 && alreadyDownloaded > 0L &&
                                sessionBytes > 0L                           -> alreadyDownloaded + sessionBytes
                        response.code == 200 && sessionBytes > 0L           -> sessionBytes
                        else                                                -> -1L
                    }

                    // Rechazar respuesta con contentLength incorrecto (HTML de error <10 KB)
                    if (!isBundle && sessionBytes in 1..9_999L) {
                        throw Exception("Respuesta sospechosa: ${sessionBytes} bytes — posible página de error")
                    }
                    // Rechazar APKs con tamaño sospechoso cuando el HEAD no dio el tamaño total
                    if (!isBundle && totalSize <= 0L && finalTotalSize < 20L * 1024 * 1024) {
                        throw Exception("APK demasiado pequeño: ${finalTotalSize} bytes — archivo incompleto")
                    }

                    // ── Abrir archivo ────────────────────────────────────────
                    val output = RandomAccessFile(tempFile, "rw")
                    writeFile = output
                    // Requests an exclusive lock over the whole file; the finally block releases
                    // it.
                    fileLock  = output.channel.tryLock(
                        0L, Long.MAX_VALUE, false
                    )

                    val responseBody = response.body
                        ?: throw Exception("Body vacío en la respuesta")

                    // ── Descarga secuencial ───────────────────────────────────
                    // 206: continuar donde termina el archivo; 200: empezar desde 0
                    val startPosition = if (response.code == 206) alreadyDownloaded else 0L
                    if (startPosition == 0L) output.setLength(0L)
                    output.seek(startPosition)

                    var written = startPosition
                    var lastProgress = -1
                    val buffer = ByteArray(bufferSize)
                    responseBody.byteStream().use { input ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            written += read
                            if (finalTotalSize > 0L) {
                                // 45 MB written of 100 MB gives 45. The cap at 98 keeps 99 and 100
                                // for the copy and validation steps, and the callback fires only
                                // when the percentage changes. Nothing is reported while the total
                                // is unknown.
                                val progress = (written * 100 / finalTotalSize).toInt().coerceIn(0, 98)
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    onProgress(progress)
                                }
                            }
                        }
                    }

                    val finalFileSize = written
                    // The >= comparison accepts a file at or above the expected total. A stream
                    // that ends early without an exception leaves this false, and the attempt is
                    // treated as incomplete.
                    val isComplete = finalTotalSize > 0L && finalFileSize >= finalTotalSize

                    if (isComplete) {
                        onProgress(99)
                        // Copying and then deleting moves the file from the internal cache to
                        // external Downloads storage, which need not be on the same volume, so a
                        // rename could fail.
                        if (!tempFile.exists() || tempFile.length() == 0L)
                            throw Exception("Archivo vacío al validar cierre")
                        tempFile.copyTo(finalApkFile, overwrite = true)
                        tempFile.delete()
                        // Only plain APKs are parsed. An invalid one is deleted, and require
                        // throws IllegalArgumentException, which the catch counts as a failed
                        // attempt; with the temp file already gone, that attempt starts from zero.
                        if (!isBundle) {
                            val valid = validateApk(context, finalApkFile)
                            if (!valid) finalApkFile.delete()
                            require(valid) { "APK descargado es inválido o corrupto" }
                        }
                        onProgress(100)
                        Log.d(TAG, "✅ Descarga completada: ${finalApkFile.length()} bytes (intento ${attempt + 1})")
                        successValue = Result.success(finalApkFile)
                    } else {
                        // An incomplete transfer retries after 2 s. On the last attempt it throws
                        // instead, and the catch records that exception as the final failure.
                        if (attempt < maxRetries - 1) {
                            Log.w(TAG, "⚠️ Incompleto (${finalFileSize}/${finalTotalSize}), reintentando...")
                            attempt++
                            Thread.sleep(2000L)
                        } else {
                            throw Exception("Descarga incompleta: ${finalFileSize}/${finalTotalSize} bytes tras $maxRetries intentos")
                        }
                    }
                }
            } catch (e: Exception) {
                // Every exception (HTTP status, size checks, I/O, invalid APK) uses one of the ten
                // attempts with a 2 s pause; Thread.sleep blocks the IO worker thread meanwhile.
                // The partial temp file is kept for resuming unless an earlier step deleted it.
                if (attempt < maxRetries - 1) {
                    Log.w(TAG, "⚠️ Intento ${attempt + 1} falló (${e.message}), reintentando en 2s...")
                    attempt++
                    Thread.sleep(2000L)
                } else {
                    // Solo fallar cuando se agotaron todos los reintentos
                    successValue = Result.failure(e)
                }
            } finally {
                // The lock is released before the file is closed. Both steps swallow their own
                // exceptions, so cleanup cannot replace the attempt's outcome.
                try { fileLock?.release() } catch (e: Exception) {}
                try { writeFile?.close() } catch (e: Exception) {}
            }
        }

        // =====================================================================
        // 7. DEVOLVER RESULTADO (tras bucle completo)
        // =====================================================================
        return@withContext successValue ?: Result.failure(Exception("Error inesperado en descarga"))
    }
    
    /**
     * Extrae un XAPK/APKS en un directorio temporal (APKs, OBBs y package name)
     */
    internal suspend fun extractXapk(
        context: Context,
        xapkFile: File,
        onProgress: (Int) -> Unit
    ): Result<XapkData> = withContext(Dispatchers.IO) {
        try {
            // One folder per bundle name inside the app cache. It is wiped first so that files
            // from an earlier extraction of the same name cannot mix in.
            val tempDir = File(context.cacheDir, "xapk_" + xapkFile.nameWithoutExtension)
            tempDir.deleteRecursively()
            tempDir.mkdirs()
            
            val apkFiles = mutableListOf<File>()
            val obbFiles = mutableListOf<File>()
            var manifestPackageName: String? = null
            // coerceAtLeast(1) prevents a division by zero for an empty file in the progress
            // formula below.
            val totalBytes = xapkFile.length().coerceAtLeast(1L)
            var processedBytes = 0L
            
            // A single streaming pass over the zip; each entry is read directly from the stream
            // without random access.
            ZipInputStream(FileInputStream(xapkFile)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Solo el nombre del archivo: evita rutas fuera del directorio temporal
                        val entryFileName = File(entry.name).name
                        val lowerName = entryFileName.lowercase()
                        when {
                            // copyTo returns uncompressed bytes while totalBytes is the compressed
                            // file length, so the ratio can exceed 1. Capping at 70 leaves 70–100
                            // for later steps, and reinstallXapk continues from 70.
                            lowerName.endsWith(".apk") || lowerName.endsWith(".obb") -> {
                                val outFile = File(tempDir, entryFileName)
                                FileOutputStream(outFile).use { out ->
                                    processedBytes += zis.copyTo(out)
                                }
                                if (lowerName.endsWith(".apk")) apkFiles.add(outFile) else obbFiles.add(outFile)
                            }
                            lowerName == "manifest.json" -> {
                                // readBytes reads only the remainder of the current entry.
                                // optString gives "" for a missing key, which takeIf turns into
                                // null.
                                val manifest = JSONObject(zis.readBytes().toString(Charsets.UTF_8))
                                manifestPackageName = manifest.optString("package_name").takeIf { it.isNotEmpty() }
                            }
                        }
                        // Recomputed after every non-directory entry, including entries that were
                        // neither copied nor parsed.
                        onProgress((processedBytes * 70 / totalBytes).toInt().coerceIn(0, 70))
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
            
            // Without any APK there is nothing to install, so OBBs or a manifest alone count as a
            // failure.
            if (apkFiles.isEmpty()) {
                return@withContext Result.failure(Exception("No se encontraron APKs en el bundle"))
            }
            
            // APK base primero (base.apk o, si no existe, el más grande)
            val baseApk = apkFiles.firstOrNull { it.name.equals("base.apk", ignoreCase = true) }
                ?: apkFiles.maxByOrNull { it.length() }
                ?: apkFiles[0]
            // The base APK goes first because installSplitApks writes in list order and reads the
            // package name from apkFiles[0].
            val allApkFiles = listOf(baseApk) + apkFiles.filter { it != baseApk }
            
            // The manifest's package name wins. Otherwise the base APK is parsed, and "" is used
            // when neither source yields one.
            val packageName = manifestPackageName
                ?: context.packageManager.getPackageArchiveInfo(baseApk.absolutePath, 0)?.packageName
                ?: ""
            
            Result.success(XapkData(baseApk, allApkFiles, obbFiles, packageName, tempDir))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Copia los archivos OBB a la carpeta obb del paquete
     */
    suspend fun copyObbFiles(
        obbFiles: List<java.io.File>,
        context: Context,
        packageName: String,
        onProgress: (Int) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // No OBBs is a normal case and succeeds without touching storage.
            if (obbFiles.isEmpty()) {
                return@withContext Result.success(Unit)
            }
            
            // Crear directorio OBB principal (Android/obb/packageName)
            val obbMainDir = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10+ parte del directorio obb de la app (Android/obb/<app>)
                java.io.File(context.obbDir.parentFile, packageName)
            } else {
                // Android 9 e inferior usa almacenamiento externo público
                java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/obb/$packageName")
            }
            
            // Crear directorio si no existe
            if (!obbMainDir.exists()) {
                // mkdirs failing is not checked here; a missing directory surfaces as an exception
                // from copyTo below.
                obbMainDir.mkdirs()
            }
            
            var copiedFiles = 0
            val totalFiles = obbFiles.size
            
            // Existing OBBs with the same name are overwritten.
            obbFiles.forEach { obbFile ->
                val targetFile = java.io.File(obbMainDir, obbFile.name)
                
                // Copiar archivo OBB
                obbFile.copyTo(targetFile, overwrite = true)
                
                copiedFiles++
                val progress = (copiedFiles * 100) / totalFiles
                // Progress is per file, using integer division: 1 of 3 gives 33 and 3 of 3 gives
                // 100.
                onProgress(progress)
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Obtiene la versión indicada en el manifest.json de un XAPK
     */
    suspend fun getXapkVersion(context: Context, xapkFile: File): String? = withContext(Dispatchers.IO) {
        // The fully qualified name calls the top-level function in this package rather than this
        // member, which would otherwise call itself.
        com.brasavio.store.utils.getXapkVersion(xapkFile)
    }
    
    /**
     * Obtiene la versión de la app a partir de un archivo APK
     */
    fun getApkVersion(context: Context, apkFile: File): String? {
        return try {
            // Only files named .apk are parsed; bundles and missing files return null without
            // touching PackageManager.
            if (!apkFile.exists() || !apkFile.name.endsWith(".apk", true)) return null
            val pm = context.packageManager
            // Android 13 and later take the PackageInfoFlags overload; older versions use the
            // int-flag form.
            val pkgInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.PackageInfoFlags.of(0L))
            } else {
                pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
            }
            // versionName can itself be null, and so can the parse result.
            pkgInfo?.versionName
        } catch (e: Exception) {
            Log.e(TAG, "Error obteniendo versión de APK: ${e.message}")
            null
        }
    }
    
    /**
     * Detecta el tipo de bundle (xapk o apks)
     */
    private fun detectBundleType(bundleFile: File): String {
        // Anything not ending in .xapk (ignoring case) is reported as "apks".
        return if (bundleFile.name.endsWith(".xapk", ignoreCase = true)) "xapk" else "apks"
    }
    
    
    /**
     * Instala un APK simple usando FileProvider
     * Con flags específicos por fabricante
     */
    fun installApk(context: Context, apkFile: File): Boolean {
        // true means only that the installer screen was launched, not that installation finished.
        try {
            if (!apkFile.exists()) {
                Log.e(TAG, "❌ Archivo no existe: ${apkFile.absolutePath}")
                return false
            }
            
            // ✅ Validar APK antes de instalar
            if (!validateApk(context, apkFile)) {
                // The file is kept so the caller can inspect it; downloadAndInstall then checks
                // whether it is actually a bundle.
                Log.e(TAG, "❌ APK inválido: ${apkFile.name}")
                // ✅ NO SE ELIMINA aquí - el caller decide si borrar o reintentar
                return false
            }
            
            Log.d(TAG, "✅ APK válido, abriendo instalador...")
            
            // ✅ Detectar fabricante
            val manufacturer = getDeviceManufacturer()
            
            val apkUri: Uri = try {
                // ✅ Usar FileProvider (compatibilidad máxima, Android 7+)
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    apkFile
                )
            } catch (e: Exception) {
                // ✅ FALLBACK: Si FileProvider falla, intentar Uri.fromFile
                Uri.fromFile(apkFile)
            }
            
            // The read grant lets the system installer open the content Uri. NEW_TASK is required
            // when context is not an Activity.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                
                // Flags específicos por fabricante
                when {
                    // Xiaomi/Redmi - FLAG_ACTIVITY_SINGLE_TOP
                    manufacturer.contains("xiaomi") || manufacturer.contains("redmi") -> {
                        // Extra launch flags are chosen by a substring match on the lowercased
                        // manufacturer; at most one branch applies, and other devices get only the
                        // common flags.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                    // Huawei/Honor - FLAG_ACTIVITY_NO_HISTORY
                    manufacturer.contains("huawei") || manufacturer.contains("honor") -> {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    }
                    // Oppo/Realme - FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    manufacturer.contains("oppo") || manufacturer.contains("realme") -> {
                        addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    }
                    // Vivo - FLAG_ACTIVITY_NO_ANIMATION
                    manufacturer.contains("vivo") -> {
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                }
            }
            
            // With no activity able to handle the intent this throws ActivityNotFoundException,
            // which the generic catch turns into false.
            context.startActivity(intent)
            Log.d(TAG, "✅ Instalador de APK abierto exitosamente")
            return true
            
        } catch (e: SecurityException) {
            Log.e(TAG, "❌ SecurityException al abrir instalador: ${e.message}")
            return false
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al abrir instalador: ${e.message}")
            return false
        }
    }
    
    /**
     * Obtiene el fabricante del dispositivo en minúsculas
     */
    private fun getDeviceManufacturer(): String {
        // Lowercased so the substring tests in installApk need no case handling.
        return Build.MANUFACTURER.lowercase()
    }
    
    /**
     * Valida que el APK sea legítimo y se pueda instalar
     */
    private fun validateApk(context: Context, apkFile: File): Boolean {
        // The checks run cheapest first: existence, non-zero length and readability before the
        // full archive parse.
        return try {
            // Verificar que existe
            if (!apkFile.exists()) {
                return false
            }
            
            // Verificar tamaño mínimo
            if (apkFile.length() == 0L) {
                return false
            }
            
            // Verificar que se puede leer
            if (!apkFile.canRead()) {
                return false
            }
            
            // ✅ Verificar que es un paquete de APK válido usando el PackageManager
            val pm = context.packageManager
            val pkgInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.PackageInfoFlags.of(0L))
            } else {
                pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
            }
            
            // getPackageArchiveInfo returns null when PackageManager cannot parse the archive, so
            // unreadable, truncated or non-APK files fail here.
            pkgInfo != null
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Verifica si hay suficiente espacio en disco
     */
    private fun hasEnoughSpace(context: Context, requiredBytes: Long): Boolean {
        return try {
            val downloadDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            } else {
                @Suppress("DEPRECATION")
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            }
            
            // A null directory, such as when external storage is unavailable, counts as not enough
            // space.
            downloadDir?.let {
                val available = it.freeSpace
                // Requires double the request: asking for 500 MB needs 1000 MB free.
                available >= (requiredBytes * 2) // 2x el tamaño para seguridad
            } ?: false
        } catch (e: Exception) {
            // An exception while checking lets the download proceed.
            true // Si no podemos verificar, asumir que hay espacio
        }
    }
    
    /**
     * No elimina nada: se conservan las versiones antiguas
     */
    private fun cleanOldVersions(baseDir: File, currentFile: File, gameName: String) {
    }
    
    /**
     * Reinstala los archivos guardados (APK + OBB) sin necesidad de re-descargar
     */
    suspend fun reinstallXapk(
        context: Context,
        xapkFilePath: String,
        onProgress: (Int) -> Unit = ReinstallXapkNoProgress
    ): Result<String> {
        // Extracts the saved bundle again, copies its OBBs, hands the APKs to reinstallXapkFiles,
        // then removes the extraction folder. Progress runs 0 to 70 for extraction, 70 to 100 for
        // OBBs, and ends at 100. Every failure becomes Result.failure.
        return try {
            val file = File(xapkFilePath)
            if (!file.exists()) {
                return Result.failure(Exception("Archivo XAPK no encontrado"))
            }
            
            Log.d(TAG, "🔄 Reinstalando XAPK: ${file.name}")
            onProgress(0)
            
            // Re-extraer y reinstalar
            val xapkData = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher. The result supplies the obbFiles, packageName and
                // folder used in the steps below.
                XapkExtraction(context, file, onProgress).invoke()
            }
            
            // Sets progress to 70 regardless of how far extraction reported, since OBB copying
            // maps onto 70–100.
            onProgress(70)
            
            // The OBB copy and reinstallXapkFiles run within the Main context; copyObbFiles
            // switches itself to IO. getOrThrow rethrows a copy failure into the outer catch.
            withContext(Dispatchers.Main) {
                if (xapkData.obbFiles.isNotEmpty()) {
                    // Maps the copy's 0–100 onto 70–100: 50 becomes 85.
                    copyObbFiles(xapkData.obbFiles, context, xapkData.packageName) { progress ->
                        onProgress(70 + (progress * 0.3).toInt())
                    }.getOrThrow()
                }
                reinstallXapkFiles(xapkData, context, xapkFilePath, onProgress)
            }
            
            // Limpiar el directorio temporal de extracción
            withContext(Dispatchers.IO) {
                // Cleanup runs only after reinstallXapkFiles has returned; an earlier exception
                // skips it and leaves the folder in the cache.
                XapkTempDirCleanup(xapkData).invoke()
            }
            
            onProgress(100)
            Log.d(TAG, "✅ XAPK reenviado al instalador")
            // The package name may be "" when neither manifest nor base APK supplied one.
            Result.success(xapkData.packageName)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error reinstalando XAPK: ${e.message}", e)
            Result.failure(e)
        }
    }
    
    /**
     * Instala un conjunto de Split APKs (base + splits)
     * Usa la API PackageInstaller para instalar múltiples APKs en una sola sesión
     */
    fun installSplitApks(
        context: Context,
        apkFiles: List<File>,
        xapkFilePath: String? = null
    ) {
        // Writes every APK into one session so base and splits are installed together as a single
        // package. The method returns nothing: the outcome arrives later as a broadcast, and any
        // exception falls back to installApk on the largest file.
        try {
            val packageManager = context.packageManager
            val packageInstaller = packageManager.packageInstaller
            
            // Crear parámetros de sesión
            val sessionParams = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO)
                
                // Hint the installer about the total size
                val totalSize = apkFiles.fold(0L) { acc, file -> acc + file.length() }
                // Sum of all APK lengths, passed as a size hint so the installer can check and
                // reserve space.
                setSize(totalSize)
                
                // ✅ Android 8.0+: Reason de instalación
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setInstallReason(PackageManager.INSTALL_REASON_USER)
                }
            }
            
            Log.d(TAG, "📦 Creando sesión PackageInstaller (${apkFiles.size} APKs, ${apkFiles.fold(0L) { acc, f -> acc + f.length() } / 1024 / 1024}MB)")
            
            // Crear la sesión
            val sessionId = packageInstaller.createSession(sessionParams)
            val session = packageInstaller.openSession(sessionId)
            
            try {
                // Escribir cada APK en la sesión
                apkFiles.forEachIndexed { index, apkFile ->
                    FileInputStream(apkFile).use { inputStream ->
                        session.openWrite("split_$index", 0, apkFile.length()).use { outputStream ->
                            val buffer = ByteArray(4 * 1024 * 1024) // 4MB buffer
                            var bytesRead: Int
                            
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            
                            // fsync forces the written bytes to disk before the stream closes, so
                            // commit sees complete data.
                            session.fsync(outputStream)
                        }
                    }
                }
                
                Log.d(TAG, "✅ Todos los APKs escritos, ejecutando commit...")
                
                // ✅ Guardar info de instalación para posible reinstalación
                xapkFilePath?.let { path ->
                    val prefs = context.getSharedPreferences("InstallResultPrefs", Context.MODE_PRIVATE)
                    prefs.edit().apply {
                        putString("pending_file_path", path)
                        putBoolean("pending_is_xapk", true)
                        try {
                            // Parses apkFiles[0], which extractXapk orders as the base APK.
                            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                context.packageManager.getPackageArchiveInfo(
                                    apkFiles[0].absolutePath,
                                    PackageManager.PackageInfoFlags.of(0L)
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                context.packageManager.getPackageArchiveInfo(apkFiles[0].absolutePath, 0)
                            }
                            // A null package name passed to putString removes that key from the
                            // preferences.
                            putString("pending_package_name", packageInfo?.packageName)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error extrayendo packageName: ${e.message}")
                        }
                        apply()
                    }
                    Log.d(TAG, "💾 Info de instalación guardada para posible reinstalación")
                }
                
                // Hacer commit con intento explícito hacia el receptor del resultado
                val intent = Intent(context, InstallResultReceiver::class.java).apply {
                    action = "com.brasavio.store.INSTALL_RESULT"
                    putExtra("session_id", sessionId)
                }
                
                // Using sessionId as the request code keeps concurrent sessions from sharing one
                // PendingIntent and overwriting each other's extras. FLAG_MUTABLE on Android 12+
                // lets the system add its status extras to the intent.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    sessionId,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
                
                Log.d(TAG, "🚀 Haciendo commit de la sesión con PendingIntent...")
                Log.d(TAG, "   Session ID: $sessionId")
                Log.d(TAG, "   Total APKs: ${apkFiles.size}")
                Log.d(TAG, "   Tamaño total: ${apkFiles.fold(0L) { acc, f -> acc + f.length() } / 1024 / 1024}MB")
                
                // commit returns immediately; user confirmation and the final status arrive later
                // through the broadcast.
                session.commit(pendingIntent.intentSender)
                
                Log.d(TAG, "✅ Sesión committed exitosamente")
                Log.d(TAG, "⏳ El instalador del sistema debería abrirse ahora...")
                Log.d(TAG, "📌 Si no se abre, verifica permisos de instalación en Ajustes")
                
            } catch (e: Exception) {
                // Reached on write or commit failure. Abandoning discards the staged data, and the
                // rethrow sends control to the outer fallback.
                Log.e(TAG, "❌ Error escribiendo APKs: ${e.message}", e)
                try {
                    session.abandon()
                    Log.d(TAG, "⚠️ Sesión abandonada")
                } catch (abandonErr: Exception) {
                    Log.e(TAG, "Error abandonando sesión: ${abandonErr.message}")
                }
                throw e
            }
            
        } catch (e: Exception) {
            // Also catches failures from createSession or openSession. The fallback opens only the
            // largest APK with ACTION_VIEW, which for a split app may lack the other splits.
            Log.e(TAG, "❌ Error instalando Split APKs: ${e.message}", e)
            e.printStackTrace()
            
            // Fallback: intentar instalar solo el APK principal (más grande) usando ACTION_VIEW
            Log.d(TAG, "⚠️ Fallback: instalando solo APK principal con ACTION_VIEW...")
            val mainApk = apkFiles.maxByOrNull { it.length() }
            if (mainApk != null) {
                installApk(context, mainApk)
            }
        }
    }
}
