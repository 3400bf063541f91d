/*
 * Handles PackageInstaller status broadcasts. Success is only logged. A pending user action
 * launches the system confirmation screen carried in the broadcast, and other failures are logged
 * with a readable message. A signature conflict takes its own path: the package name comes from
 * the broadcast or is parsed from the status message, and the pending file path and XAPK flag are
 * read from shared preferences. If that package is installed, the system uninstall screen opens;
 * if not, leftover install sessions for it are abandoned.
 */
package com.brasavio.store.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

class InstallResultReceiver : BroadcastReceiver() {

    /**
     * These preference keys are only read here, so whatever starts an install has to store the
     * file path in the same file under the same key, or the conflict path ends with an error log.
     */
    companion object {
        private const val PREFS_NAME = "InstallResultPrefs"
        private const val KEY_FILE_PATH = "pending_file_path"
        private const val KEY_IS_XAPK = "pending_is_xapk"
        private const val KEY_PACKAGE_NAME = "pending_package_name"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // -999 is the default when the extra is absent, so such a broadcast falls into the else
        // branch and is logged as a failure with that status.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999)

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                Log.d("InstallResultReceiver", "✅ STATUS_SUCCESS - Instalación completada")
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                Log.d("InstallResultReceiver", "📱 STATUS_PENDING_USER_ACTION - Abriendo instalador del sistema")

                // The single-argument getParcelableExtra is deprecated on newer API levels; the
                // suppression keeps it in use without a version check.
                @Suppress("DEPRECATION")
                val confirmationIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)

                if (confirmationIntent != null) {
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(confirmationIntent)
                        Log.d("InstallResultReceiver", "✅ Instalador del sistema abierto correctamente")
                    } catch (e: Exception) {
                        Log.e("InstallResultReceiver", "❌ Error abriendo instalador: ${e.message}")
                    }
                } else {
                    Log.e("InstallResultReceiver", "❌ Intent de confirmación es null")
                }
            }

            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Error desconocido"
                Log.e("InstallResultReceiver", "❌ Error en instalación - Status: $status, Message: $message")

                if (status == PackageInstaller.STATUS_FAILURE_CONFLICT) {
                    Log.w("InstallResultReceiver", "⚠️ CONFLICTO DE FIRMA DETECTADO")
                    Log.w("InstallResultReceiver", "🔄 Intentando desinstalar versión existente...")

                    val packageName = extractPackageNameFromError(message, intent)
                    if (packageName != null) {
                        Log.d("InstallResultReceiver", "📦 Package detectado: $packageName")

                        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        val filePath = prefs.getString(KEY_FILE_PATH, null)
                        // isXapk defaults to false when never stored and is only passed on to
                        // uninstallAndReinstall.
                        val isXapk = prefs.getBoolean(KEY_IS_XAPK, false)

                        if (filePath != null) {
                            Log.d("InstallResultReceiver", "📁 Archivo a reinstalar: $filePath")
                            try {
                                // Used purely as an existence check: NameNotFoundException means
                                // the package is not installed, which sends control to the session
                                // cleanup; a normal return falls through to the uninstall screen.
                                context.packageManager.getPackageInfo(packageName, 0)
                            } catch (e: PackageManager.NameNotFoundException) {
                                // Not installed, yet conflicting: abandon leftover install sessions for the package
                                Log.w("InstallResultReceiver", "⚠️ App NO instalada pero hay conflicto → Datos residuales del sistema detectados")
                                Log.d("InstallResultReceiver", "🔧 Limpiando datos residuales del sistema...")
                                try {
                                    val packageInstaller = context.packageManager.packageInstaller
                                    var cleaned = false
                                    // Each matching session is abandoned in its own try, so one
                                    // failing abandon does not stop the rest, and cleaned becomes
                                    // true once at least one succeeds.
                                    for (session in packageInstaller.allSessions) {
                                        if (session.appPackageName == packageName) {
                                            try {
                                                packageInstaller.openSession(session.sessionId).abandon()
                                                Log.d("InstallResultReceiver", "🧹 Sesión huérfana limpiada: ${session.sessionId}")
                                                cleaned = true
                                            } catch (e2: Exception) {
                                                Log.e("InstallResultReceiver", "Error abandonando sesión: ${e2.message}")
                                            }
                                        }
                                    }
                                    if (cleaned) {
                                        Log.d("InstallResultReceiver", "✅ Datos residuales limpiados")
                                    } else {
                                        Log.w("InstallResultReceiver", "⚠️ No hay sesiones huérfanas pero persiste el conflicto")
                                    }
                                } catch (e2: Exception) {
                                    Log.e("InstallResultReceiver", "Error limpiando caché: ${e2.message}")
                                }
                                // Returning here skips the generic status-to-message mapping
                                // below, as does the return after the uninstall branch.
                                return
                            }
                            Log.w("InstallResultReceiver", "✅ App instalada detectada → Abriendo desinstalador")
                            uninstallAndReinstall(context, packageName, filePath, isXapk)
                        } else {
                            Log.e("InstallResultReceiver", "❌ No se encontró información de archivo pendiente")
                        }
                        // Also returns when no file path was stored, so a conflict reaches the
                        // generic mapping only when no package name could be found.
                        return
                    }
                }

                // Maps known failure codes to user-facing text; the conflict entry is reached only
                // when extractPackageNameFromError returned null.
                val errorMessage = when (status) {
                    PackageInstaller.STATUS_FAILURE_BLOCKED -> "Instalación bloqueada por el sistema"
                    PackageInstaller.STATUS_FAILURE_ABORTED -> "Instalación cancelada por el usuario"
                    PackageInstaller.STATUS_FAILURE_INVALID -> "APK inválido o corrupto"
                    PackageInstaller.STATUS_FAILURE_CONFLICT -> "Conflicto con paquete existente"
                    PackageInstaller.STATUS_FAILURE_STORAGE -> "Espacio insuficiente en el dispositivo"
                    PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "App incompatible con este dispositivo"
                    else -> "Error al instalar: $message"
                }
                Log.e("InstallResultReceiver", "❌ $errorMessage")
            }
        }
    }

    /**
     * Prefers the EXTRA_PACKAGE_NAME extra; otherwise, for a message like "Package com.example.app
     * signatures do not match", the regex captures "com.example.app", since [\w.] stops at the
     * following space, and returns null when nothing matches.
     */
    private fun extractPackageNameFromError(errorMessage: String, intent: Intent): String? {
        intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)?.let { return it }
        // Fall back to parsing "Package <name> signatures ..." from the status message
        return Regex("Package\\s+([\\w\\.]+)\\s+signatures").find(errorMessage)?.groupValues?.get(1)
    }

    /**
     * Only opens the system uninstall screen for the package; filePath appears only in the log and
     * isXapk is not read here.
     */
    private fun uninstallAndReinstall(context: Context, packageName: String, filePath: String, isXapk: Boolean) {
        Log.d("InstallResultReceiver", "🗑️ Abriendo desinstalador para: $packageName")
        val uninstallIntent = Intent(Intent.ACTION_DELETE)
        // The "package:" URI scheme is how ACTION_DELETE identifies which app to remove.
        uninstallIntent.data = Uri.parse("package:$packageName")
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(uninstallIntent)
            Log.d("InstallResultReceiver", "⚠️ Instruyendo al usuario para desinstalar y reinstalar")
            Log.d("InstallResultReceiver", "✅ Desinstalador abierto. Archivo guardado: $filePath")
        } catch (e: Exception) {
            Log.e("InstallResultReceiver", "❌ Error al abrir desinstalador: ${e.message}")
        }
    }
}
