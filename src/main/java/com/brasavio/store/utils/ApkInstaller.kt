package com.brasavio.store.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

object ApkInstaller {
    
    // Cliente HTTP para descargas
    private val downloadClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)          // Reintentar en fallos
        .followRedirects(true)                   // Seguir redirects automáticamente
        .followSslRedirects(true)                // Seguir redirects SSL
        .connectionPool(okhttp3.ConnectionPool(1, 30, TimeUnit.SECONDS)) // Pool de conexiones
        .protocols(listOf(Protocol.HTTP_1_1))    // Forzar HTTP/1.1
        .build()
    
    // Cliente separado para verificaciones HEAD
    private val headClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
    
    suspend fun downloadApk(
        context: Context,
        apkUrl: String,
        onProgress: (Int) -> Unit,
        gameName: String
    ): Result<File> = withContext(Dispatchers.IO) {
        try {
            val downloadDir = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            } else {
                java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            }
            
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }
            
            // 1. Obtener nombre de la URL, sin query params
            var fileName = apkUrl.substringAfterLast("/").substringBefore("?")
            
            // 2. Fallback si no tiene una extensión conocida
            if (!fileName.endsWith(".xapk", ignoreCase = true) && !fileName.endsWith(".apks", ignoreCase = true) && !fileName.endsWith(".apk", ignoreCase = true)) {
                fileName = "${gameName.replace(" ", "_")}.apk"
            }
            
            val file = java.io.File(downloadDir, fileName)
            
            // Verificar si el archivo ya existe y es válido
            val tempFile = java.io.File(downloadDir, fileName)
            if (tempFile.exists() && tempFile.length() > 1024 * 1024) {
                // El archivo ya está descargado, podemos reutilizarlo
                android.util.Log.d("ApkInstaller", "📦 Archivo ya existe: ${tempFile.name}")
                
                // Verificar si el archivo existente tiene la versión correcta
                // Si la URL contiene un número de versión (ej: _0.35.106_), verificar que el archivo tenga esa versión
                val existingVersion = try {
                    val versionPattern = Regex("""_(\d+\.\d+\.?\d*)_""")
                    versionPattern.find(tempFile.name)?.groupValues?.get(1)
                } catch (e: Exception) {
                    null
                }
                
                val urlVersion = try {
                    val versionPattern = Regex("""_(\d+\.\d+\.?\d*)_""")
                    versionPattern.find(apkUrl)?.groupValues?.get(1)
                } catch (e: Exception) {
                    null
                }
                
                if (existingVersion != null && urlVersion != null) {
                    if (existingVersion == urlVersion) {
                        android.util.Log.d("ApkInstaller", "✅ Archivo tiene la versión correcta ($existingVersion) - Reutilizando")
                        onProgress(100)
                        return@withContext Result.success(tempFile)
                    } else {
                        android.util.Log.w("ApkInstaller", "⚠️ Archivo tiene versión vieja ($existingVersion vs $urlVersion) - Eliminando y descargando nueva")
                        tempFile.delete()
                        // Continuar con la descarga
                    }
                } else {
                    // No se puede verificar la versión, reutilizar el archivo existente
                    android.util.Log.d("ApkInstaller", "⚠️ No se puede verificar versión - Reutilizando archivo existente")
                    onProgress(100)
                    return@withContext Result.success(tempFile)
                }
            }
            
            // Descargar con User-Agent propio
            val request = Request.Builder()
                .url(apkUrl)
                .addHeader("User-Agent", "BrasaVio/1.0 (Android; Download-Manager)")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Encoding", "identity")  // No comprimir
                .addHeader("Connection", "keep-alive")     // Mantener conexión viva
                .addHeader("Cache-Control", "no-cache")    // Evitar cache
                .addHeader("DNT", "1")                      // Do Not Track
                .build()
            
            val response = downloadClient.newCall(request).execute()
            
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("Error HTTP ${response.code}: ${response.message}"))
            }
            
            val body = response.body ?: return@withContext Result.failure(Exception("Respuesta vacía"))
            val totalBytes = body.contentLength()
            
            // Convertir body a InputStream antes de usar .use()
            val inputStream = body.source().inputStream()
            
            inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    // Buffer de 1MB
                    val buffer = ByteArray(1024 * 1024)
                    var bytesRead: Long = 0
                    var lastProgress = 0
                    var progressCounter = 0
                    
                    while (input.read(buffer).let { read ->
                        if (read != -1) {
                            output.write(buffer, 0, read)
                            bytesRead += read
                            progressCounter++
                            
                            if (totalBytes > 0L) {
                                // Actualizar el progreso solo cada 20 lecturas
                                if (progressCounter % 20 == 0) {
                                    val currentProgress = (bytesRead * 100 / totalBytes).toInt()
                                    if (currentProgress != lastProgress) {
                                        lastProgress = currentProgress
                                        
                                        // Llamar progress en el main thread para evitar problemas
                                        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
                                            onProgress(currentProgress)
                                        }
                                    }
                                }
                            }
                        }
                        read
                    } != -1) { }
                }
            }
            
            // Validar tamaño del archivo descargado
            if (totalBytes > 0L && file.length() != totalBytes) {
                val diff = Math.abs(file.length() - totalBytes)
                val diffMB = diff / 1024.0 / 1024.0
                // Si la diferencia es muy grande (>1MB), es un error crítico
                if (diffMB > 1.0) {
                    file.delete()
                    return@withContext Result.failure(Exception("Descarga incompleta. Intenta de nuevo."))
                }
            }
            
            // Validar que el archivo tenga al menos 1MB
            if (file.length() < 1024 * 1024) {
                file.delete()
                return@withContext Result.failure(Exception("Archivo descargado es muy pequeño."))
            }
            
            Result.success(file)
            
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun checkIfDownloaded(
        context: Context,
        apkUrl: String,
        gameName: String
    ): File? = withContext(Dispatchers.IO) {
        try {
            val downloadDir = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            } else {
                java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "BrasaVio")
            }
            
            if (!downloadDir.exists()) return@withContext null
            
            // Obtener información del archivo remoto
            val headRequest = okhttp3.Request.Builder()
                .url(apkUrl)
                .method("HEAD", null)
                .addHeader("User-Agent", "BrasaVio/1.0 (Android)")
                .build()
            
            val headResponse = headClient.newCall(headRequest).execute()
            val expectedSize = headResponse.body?.contentLength() ?: 0L
            
            val disposition = headResponse.header("Content-Disposition")
            val expectedFileName = disposition?.let {
                val filenameRegex = Regex("""filename[*]?=["']?([^"';]+)""")
                filenameRegex.find(it)?.groupValues?.get(1)?.trim()
            }
            
            val fileName = expectedFileName ?: "${gameName.replace(" ", "_")}.apk"
            
            headResponse.close()
            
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
        
        return possibleFiles?.firstOrNull()
    }
    
    suspend fun copyObbFiles(
        obbFiles: List<java.io.File>,
        context: Context,
        packageName: String,
        onProgress: (Int) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (obbFiles.isEmpty()) {
                return@withContext Result.success(Unit)
            }
            
            // Crear directorio OBB principal (Android/obb/packageName)
            val obbMainDir = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10+ parte del directorio externo de la app
                val externalDir = context.getExternalFilesDir(null)?.parentFile?.parentFile
                java.io.File(externalDir, "Android/obb/$packageName")
            } else {
                // Android 9 e inferior usa almacenamiento externo público
                java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/obb/$packageName")
            }
            
            // Crear directorio si no existe
            if (!obbMainDir.exists()) {
                obbMainDir.mkdirs()
            }
            
            var copiedFiles = 0
            val totalFiles = obbFiles.size
            
            obbFiles.forEach { obbFile ->
                val targetFile = java.io.File(obbMainDir, obbFile.name)
                
                // Copiar archivo OBB
                obbFile.copyTo(targetFile)
                
                copiedFiles++
                val progress = (copiedFiles * 100) / totalFiles
                onProgress(progress)
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
