/*
 * Asks a version endpoint for the latest published build and compares its version_id with the
 * installed versionCode. When the server's number is higher, it shows a dialog that cannot be
 * cancelled or closed with Back. Pressing its button downloads the APK on an IO coroutine, stores
 * the server version_id in SharedPreferences, and hands the file to the system installer through a
 * FileProvider URI. A failed download opens a retry dialog that restarts the download. The object
 * keeps updateRequired, the last UpdateInfo and the current dialog, so checkAndShowUpdateIfNeeded
 * can re-show the dialog after checkForUpdates has found an update.
 */
package com.brasavio.store.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.KeyEvent

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

object UpdateChecker {
    
    /**
     * Default endpoint, used only when the "brasavio.server" system property is unset.
     */
    private const val API_URL = "https://updates.example/PANEL_ADMIN/api_check_version.php"
    private const val PREFS_NAME = "UpdateChecker"
    /**
     * Key that downloadAndInstallUpdate writes the server version_id under; the version comparison
     * in checkForUpdates reads the installed versionCode instead.
     */
    private const val KEY_CURRENT_VERSION_ID = "current_version_id"
    
    // OkHttp global con reutilización
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    
    /**
     * BLOQUEAR app hasta que se actualice
     */
    @Volatile
    var updateRequired = false
        /**
         * Written only inside this object: set true when the server is newer, false when up to
         * date or when the response is unusable; an exception in the check leaves the previous
         * value.
         */
        private set
    
    /**
     * Filled by showUpdateDialog so checkAndShowUpdateIfNeeded can rebuild the same dialog without
     * a new request.
     */
    private var lastUpdateInfo: UpdateInfo? = null
    /**
     * Kept so a later show call can see whether a dialog is already on screen.
     */
    private var currentDialog: AlertDialog? = null
    private var updateDialogShown = false
    
    /**
     * Values from one server response that are needed to rebuild the dialog and start the
     * download.
     */
    data class UpdateInfo(
        val name: String,
        val changelog: String,
        val sizeMb: Double,
        val downloadUrl: String,
        val serverVersionId: Int
    )
    
    /**
     * Verificar actualizaciones
     */
    fun checkForUpdates(activity: Activity) {
        /**
         * The request, JSON parsing and package lookup run off the main thread; only showing the
         * dialog switches to Main.
         */
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // When the system property is set, the API path is appended directly to its value,
                // so the value must end with a slash; otherwise API_URL is used.
                val request = Request.Builder()
                    .url(System.getProperty("brasavio.server")?.let { it + "PANEL_ADMIN/api_check_version.php" } ?: API_URL)
                    .get()
                    .build()
                
                val response = client.newCall(request).execute()
                val jsonResponse = response.body?.string()
                
                // A non-2xx status or a missing body is treated as "no update", not as an error,
                // so the app is not blocked while the server is unreachable.
                if (!response.isSuccessful || jsonResponse == null) {
                    Log.d("UpdateChecker", "⚠️ No se pudo verificar actualizaciones (servidor no disponible)")
                    updateRequired = false
                    response.close()
                    return@launch
                }
                
                val json = JSONObject(jsonResponse)
                
                // A missing "success" field counts as false.
                if (!json.optBoolean("success", false)) {
                    Log.d("UpdateChecker", "⚠️ API no devolvió success=true")
                    updateRequired = false
                    response.close()
                    return@launch
                }
                
                // Obtener VERSION_ID del servidor (número importante para comparar)
                val serverVersionId = json.optInt("version_id", 0)
                val name = json.optString("version_name", "")
                val sizeMb = json.optDouble("apk_size_mb", 0.0)
                val downloadUrl = json.optString("download_url", "")
                val changelog = json.optString("changelog", "Nueva versión disponible")
                val isMandatory = json.optBoolean("is_mandatory", true)
                
                // optInt returns 0 when version_id is missing or not numeric, so 0 means "no
                // version"; an empty URL is rejected too, because the dialog would have nothing to
                // download.
                if (serverVersionId == 0 || downloadUrl.isEmpty()) {
                    Log.d("UpdateChecker", "⚠️ Datos inválidos - Sin versión disponible")
                    updateRequired = false
                    response.close()
                    return@launch
                }
                
                // A missing or non-positive size is shown as 45 MB; for example, an absent
                // apk_size_mb gives 0.0, and the dialog reads "45.0 MB".
                val finalSizeMb = if (sizeMb > 0) sizeMb else 45.0
                
                // The installed package's versionCode, the number the server's version_id counts in
                @Suppress("DEPRECATION")
                val currentVersionId = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                
                Log.d("UpdateChecker", "═".repeat(43))
                Log.d("UpdateChecker", "🔍 COMPARANDO VERSIONES")
                Log.d("UpdateChecker", "📱 App actual:  Versión $currentVersionId")
                Log.d("UpdateChecker", "☁️  Servidor:   Versión $serverVersionId")
                Log.d("UpdateChecker", "📦 Nombre:      $name")
                Log.d("UpdateChecker", "📦 Tamaño:      ${if (sizeMb > 0) "$sizeMb MB" else "~45 MB"}")
                Log.d("UpdateChecker", "🔒 Obligatoria: ${if (isMandatory) "SÍ" else "NO"}")
                Log.d("UpdateChecker", "═".repeat(43))
                
                // Strictly greater: a server version 12 against installed 12 leaves updateRequired
                // false, while 13 against 12 shows the blocking dialog.
                if (serverVersionId > currentVersionId) {
                    Log.d("UpdateChecker", "🚀 HAY ACTUALIZACIÓN! ($currentVersionId → $serverVersionId)")
                    updateRequired = true
                    
                    withContext(Dispatchers.Main) {
                        showUpdateDialog(activity, name, changelog, finalSizeMb, downloadUrl, serverVersionId)
                    }
                } else {
                    Log.d("UpdateChecker", "✅ Ya tienes la versión más reciente")
                    updateRequired = false
                }
                
                response.close()
                
            } catch (e: Exception) {
                // Network, JSON and package-lookup failures all end here and are only logged, with
                // no dialog shown.
                Log.e("UpdateChecker", "⚠️ Error verificando actualizaciones: ${e.message}")
            }
        }
    }
    
    /**
     * Mostrar diálogo de actualización
     */
    private fun showUpdateDialog(
        activity: Activity,
        name: String,
        changelog: String,
        sizeMb: Double,
        downloadUrl: String,
        serverVersionId: Int
    ) {
        // Stored before the duplicate check, so a newer response replaces the cached info even
        // while the visible dialog still shows older text.
        lastUpdateInfo = UpdateInfo(name, changelog, sizeMb, downloadUrl, serverVersionId)
        
        // Evitar mostrar múltiples diálogos
        if (currentDialog?.isShowing == true) {
            return
        }
        
        // "%.1f" rounds to one decimal using the default locale's separator; for example, 12.34
        // becomes "12.3".
        val message = "🚀 Nueva Versión Disponible: $name\n📦 Tamaño: ${"%.1f".format(sizeMb)} MB\n\n" +
            "⚠️ DEBES actualizar para continuar usando la app.\n\n✨ Cambios:\n" + changelog
        
        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle("⚠️ ACTUALIZACIÓN OBLIGATORIA")
            .setMessage(message)
            .setPositiveButton("ACTUALIZAR AHORA") { _, _ ->
                downloadAndInstallUpdate(activity, downloadUrl, serverVersionId)
            }
            .setCancelable(false)
        
        // Returning true for Back consumes the key; together with setCancelable(false), the
        // positive button is the only way to close the dialog.
        val dialog = dialogBuilder.create().apply {
            setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        currentDialog = dialog
        
        updateDialogShown = true
        dialog.show()
        Log.d("UpdateChecker", "🔒 Diálogo de actualización BLOQUEANTE mostrado - LA APP NO FUNCIONARÁ SIN ACTUALIZAR")
    }
    
    /**
     * Descargar e instalar la actualización
     */
    private fun downloadAndInstallUpdate(activity: Activity, downloadUrl: String, serverVersionId: Int) {
        // Created and shown on the caller's thread, which is the main thread when reached from the
        // dialog buttons, before the download coroutine starts.
        val progressDialog = AlertDialog.Builder(activity)
            .setTitle("Descargando actualización...")
            .setMessage("Por favor espera...")
            .setCancelable(false)
            .create()
        progressDialog.show()
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = Request.Builder()
                    .url(downloadUrl)
                    .get()
                    .build()
                
                val response = client.newCall(request).execute()
                
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        showErrorAndRetry(activity, downloadUrl, serverVersionId)
                    }
                    response.close()
                    return@launch
                }
                
                // A fixed file name means each download overwrites the previous APK in the app's
                // external files directory.
                val apkFile = File(activity.getExternalFilesDir(null), "store_update.apk")
                // The body is streamed straight to disk in buffer-sized chunks rather than held in
                // memory.
                response.body?.source()?.inputStream()?.use { input ->
                    FileOutputStream(apkFile).use { output ->
                        input.copyTo(output, DEFAULT_BUFFER_SIZE)
                    }
                }
                
                // GUARDAR EL VERSION_ID DEL SERVIDOR EN SharedPreferences
                val prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
                val success = prefs.edit()
                    .putInt(KEY_CURRENT_VERSION_ID, serverVersionId)
                    .commit()  // commit() es SINCRÓNICO - garantiza guardado antes de instalar
                
                Log.d("UpdateChecker", "✅ VERSION_ID guardado ANTES de instalar: $serverVersionId (success: $success)")
                Log.d("UpdateChecker", "   Las comparaciones usan el versionCode instalado")
                
                // Dismissing the progress dialog and starting the installer touch UI, so they run
                // on Main.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    installApk(activity, apkFile)
                }
                
                response.close()
                
            } catch (e: Exception) {
                // Any exception during download or writing, including disk errors, leads to the
                // same retry dialog.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    showErrorAndRetry(activity, downloadUrl, serverVersionId)
                }
            }
        }
    }
    
    /**
     * Instalar APK usando FileProvider (NO implementamos la instalación directa)
     */
    private fun installApk(activity: Activity, apkFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // getUriForFile throws IllegalArgumentException when the "<package>.fileprovider"
                // authority has no path covering this file; that failure lands in the catch below.
                setDataAndType(
                    FileProvider.getUriForFile(
                        activity,
                        "${activity.packageName}.fileprovider",
                        apkFile
                    ),
                    "application/vnd.android.package-archive"
                )
                // Lets the installer read the content URI, which it could not open otherwise.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Starts the installer in its own task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Error instalando APK: ${e.message}")
            // Fallback that shows the absolute path so the APK can be installed by hand.
            AlertDialog.Builder(activity)
                .setTitle("❌ Error de instalación")
                .setMessage("No se pudo abrir el instalador.\n\nPor favor, instala manualmente desde:\n${apkFile.absolutePath}")
                .setPositiveButton("OK") { _, _ -> }
                .setCancelable(false)
                .show()
        }
    }
    
    /**
     * Mostrar diálogo de error
     */
    private fun showErrorAndRetry(activity: Activity, downloadUrl: String, serverVersionId: Int) {
        // Each retry calls downloadAndInstallUpdate again, which opens a new progress dialog and a
        // new download.
        AlertDialog.Builder(activity)
            .setTitle("❌ Error al actualizar")
            .setMessage("No se pudo descargar la actualización.\n\nVerifica tu conexión e intenta nuevamente.")
            .setPositiveButton("REINTENTAR") { _, _ ->
                downloadAndInstallUpdate(activity, downloadUrl, serverVersionId)
            }
            .setCancelable(false)
            .show()
    }
    
    /**
     * Verificar si hay actualización requerida
     */
    fun checkAndShowUpdateIfNeeded(activity: Activity) {
        // Does nothing until a check has found a newer version and showUpdateDialog has cached its
        // info.
        if (updateRequired && lastUpdateInfo != null) {
            // Rebuilds the dialog only when none exists or the previous one is no longer showing,
            // for example after the activity that held it went away.
            if (currentDialog == null || !currentDialog!!.isShowing) {
                Log.d("UpdateChecker", "🔒 Re-mostrando diálogo de actualización obligatoria")
                showUpdateDialog(
                    activity,
                    lastUpdateInfo!!.name,
                    lastUpdateInfo!!.changelog,
                    lastUpdateInfo!!.sizeMb,
                    lastUpdateInfo!!.downloadUrl,
                    lastUpdateInfo!!.serverVersionId
                )
            }
        }
    }
}
