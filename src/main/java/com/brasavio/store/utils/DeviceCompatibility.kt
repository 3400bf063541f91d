/*
 * Reports the device's brand and build details and helps the user allow installs from this app.
 * Each brand check lowercases the platform manufacturer string and looks for substrings, and both
 * `deviceInfo` and `installPermissionMessage` choose their text from the first brand check that
 * matches. `requiresSpecialInstallPermission` tells callers whether the per-app install permission
 * is still missing. `openInstallPermissionSettings` then sends the user to the matching settings
 * screen, with a fallback screen if that one can't be opened.
 */
package com.brasavio.store.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

object DeviceCompatibility {
    private const val TAG = "DeviceCompatibility"

    /**
     * Detecta la marca del dispositivo
     */
    fun isXiaomi(): Boolean {
        // The name is lowercased on each call, so the checks ignore case; a manufacturer string
        // like "Redmi" becomes "redmi" and matches the second test.
        val mf = manufacturer
        return mf.contains("xiaomi") || mf.contains("redmi")
    }

    fun isHuawei(): Boolean {
        val mf = manufacturer
        return mf.contains("huawei") || mf.contains("honor")
    }

    fun isOppo(): Boolean {
        val mf = manufacturer
        return mf.contains("oppo") || mf.contains("realme")
    }

    /**
     * A substring match, so any manufacturer string that contains the word anywhere counts as a
     * match.
     */
    fun isVivo(): Boolean = manufacturer.contains("vivo")
    fun isOnePlus(): Boolean = manufacturer.contains("oneplus")
    fun isSamsung(): Boolean = manufacturer.contains("samsung")

    /**
     * Obtiene información del dispositivo
     */
    val deviceInfo: String
        get() {
            // Rebuilt from the platform build fields on every access; nothing is cached.
            val info = StringBuilder()
            info.append("═══════════════════════════════════════\n")
            info.append("📱 INFORMACIÓN DEL DISPOSITIVO\n")
            info.append("═══════════════════════════════════════\n")
            info.append("Fabricante: ${Build.MANUFACTURER}\n")
            info.append("Modelo: ${Build.MODEL}\n")
            info.append("Marca: ${Build.BRAND}\n")
            info.append("Dispositivo: ${Build.DEVICE}\n")
            info.append("Android: ${Build.VERSION.RELEASE}\n")
            info.append("API Level: ${Build.VERSION.SDK_INT}\n")
            info.append("Build ID: ${Build.ID}\n")
            info.append("═══════════════════════════════════════\n")

            // Only the first true branch is appended, so if a manufacturer string matched two
            // brand checks, the earlier check in this order decides the label.
            when {
                isXiaomi() -> info.append("🏭 Tipo: Xiaomi/MIUI\n")
                isHuawei() -> info.append("🏭 Tipo: Huawei/Honor\n")
                isOppo() -> info.append("🏭 Tipo: Oppo/Realme\n")
                isVivo() -> info.append("🏭 Tipo: Vivo\n")
                isOnePlus() -> info.append("🏭 Tipo: OnePlus\n")
                isSamsung() -> info.append("🏭 Tipo: Samsung\n")
                else -> info.append("🏭 Tipo: Otro\n")
            }

            return info.toString()
        }

    /**
     * Mensaje de ayuda específico según el dispositivo
     */
    val installPermissionMessage: String
        get() = when {
            // Brands are tried in the same order as in `deviceInfo`, but there is no branch for
            // `isOnePlus`, so those devices get the generic text in the last branch; `trimIndent`
            // strips the shared indentation and keeps the blank line.
            isXiaomi() -> """
                Para instalar juegos MOD en tu dispositivo Xiaomi/MIUI:
                
                1. Habilita 'Permitir desde esta fuente'
                2. Si aparece 'Escaneo de seguridad', desactívalo en Ajustes → Seguridad
                3. Desactiva 'MIUI Protect' si está disponible
            """.trimIndent()

            isHuawei() -> """
                Para instalar juegos MOD en tu dispositivo Huawei/Honor:
                
                1. Habilita 'Permitir desde esta fuente'
                2. Busca 'App Guard' en Ajustes y desactiva 'Protección mejorada'
                3. Si aparece 'Ver riesgos', marca 'Acepto estos riesgos' e instala de todos modos
            """.trimIndent()

            isOppo() -> """
                Para instalar juegos MOD en tu dispositivo Oppo/Realme:
                
                1. Ve a Ajustes → Ajustes adicionales → Privacidad
                2. Habilita 'Instalar apps desde fuentes desconocidas'
                3. Selecciona 'Nimbus Apps' y permite la instalación
            """.trimIndent()

            isVivo() -> """
                Para instalar juegos MOD en tu dispositivo Vivo:
                
                1. Ve a Ajustes → Seguridad y privacidad
                2. Habilita 'Instalar apps desde fuentes desconocidas'
                3. Permite la instalación para Nimbus Apps
            """.trimIndent()

            isSamsung() -> """
                Para instalar juegos MOD en tu dispositivo Samsung:
                
                1. Habilita 'Permitir desde esta fuente'
                2. Si aparece Play Protect, permite la instalación de todos modos
            """.trimIndent()

            else -> """
                Para instalar juegos MOD:
                
                1. Habilita 'Permitir desde esta fuente'
                2. Si tu dispositivo solicita permisos adicionales, acéptalos
                3. Permite la instalación cuando se te solicite
            """.trimIndent()
        }

    /**
     * Obtiene el fabricante en minúsculas para comparaciones
     */
    val manufacturer: String
        get() = Build.MANUFACTURER.lowercase()

    /**
     * Obtiene el modelo del dispositivo
     */
    val model: String
        get() = Build.MODEL

    /**
     * Log con información del dispositivo
     */
    fun logDeviceInfo() {
        // Logged at debug level, with the full multi-line block as one message.
        Log.d(TAG, deviceInfo)
    }

    /**
     * Verifica si el dispositivo requiere permiso especial para instalar
     */
    fun requiresSpecialInstallPermission(context: Context): Boolean {
        // The per-app "install unknown apps" permission exists only from API 26; below that the
        // method returns false, and from 26 it returns true while the app can't yet request
        // installs.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            !context.packageManager.canRequestPackageInstalls()
        } else {
            false
        }
    }

    /**
     * Abre la configuración de permisos de instalación según la versión de Android
     */
    fun openInstallPermissionSettings(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The `package:` URI opens the toggle for this app only, not the list of all apps.
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    // Needed so the screen can be started from a context that is not an Activity,
                    // such as the application context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                Log.d(TAG, "✅ Abriendo configuración de permisos de instalación")
            } else {
                // Before API 26 the unknown-sources switch is global, so the general security
                // settings screen is opened instead.
                val intent = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                Log.d(TAG, "✅ Abriendo configuración de seguridad")
            }
        } catch (e: Exception) {
            // Any failure from either branch, such as no activity handling the intent, falls back
            // to this app's details screen.
            Log.e(TAG, "❌ Error abriendo configuración: ${e.message}")
            try {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e2: Exception) {
                // A second failure is only logged, so the method never throws to its caller.
                Log.e(TAG, "❌ Error en fallback: ${e2.message}")
            }
        }
    }
}
