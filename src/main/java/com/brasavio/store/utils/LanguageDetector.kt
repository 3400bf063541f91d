package com.brasavio.store.utils

import android.content.Context
import android.content.res.Configuration
import android.telephony.TelephonyManager
import android.util.Log
import java.util.Locale
import java.util.TimeZone

/**
 * Stateless apart from SharedPreferences. Detection always resolves to "es" or "en"; only
 * setLanguage can store another code.
 */
object LanguageDetector {

    private const val TAG = "LanguageDetector"
    private const val PREFS_NAME = "LanguagePrefs"
    private const val KEY_LANGUAGE = "selected_language"
    private const val KEY_AUTO_DETECTED = "auto_detected_language"

    // Lista completa de países hispanohablantes
    private val SPANISH_COUNTRIES = setOf(
        "ES", // España
        "MX", // México
        "AR", // Argentina
        "CO", // Colombia
        "VE", // Venezuela
        "PE", // Perú
        "CL", // Chile
        "EC", // Ecuador
        "GT", // Guatemala
        "CU", // Cuba
        "BO", // Bolivia
        "DO", // República Dominicana
        "HN", // Honduras
        "PY", // Paraguay
        "SV", // El Salvador
        "NI", // Nicaragua
        "CR", // Costa Rica
        "PA", // Panamá
        "UY",  // Uruguay
        "GQ"  // Guinea Ecuatorial
    )

    /**
     * Obtiene el código de país real desde múltiples fuentes.
     * Prioridad:
     * 1. resources.configuration.locales
     * 2. SIM card country ISO
     * 3. Network country ISO
     * 4. Time zone inference
     */
    private fun getDeviceCountryCode(context: Context): String {
        try {
            // Método 1: Desde la configuración del sistema
            val locales = context.resources.configuration.locales
            // Checks run in priority order and the first non-empty country wins. SIM, network and
            // time zone are reached only when the configured locale has no country.
            if (!locales.isEmpty) {
                val country = locales[0].country
                if (country.isNotEmpty()) {
                    Log.d(TAG, "✅ País obtenido de LocaleList: $country")
                    return country.uppercase()
                }
            }

            // Método 2: Primer Locale de la configuración
            val locale = context.resources.configuration.locales[0]
            val country = locale.country
            if (country.isNotEmpty()) {
                Log.d(TAG, "✅ País obtenido de Locale: $country")
                return country.uppercase()
            }

            // Método 3: Desde la tarjeta SIM (si existe)
            try {
                // The safe cast yields null when the service is missing. Both telephony checks
                // then fall through to the time zone.
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // Telephony ISO codes are uppercased so they match the set and the map keys.
                val simCountry = tm?.simCountryIso?.uppercase()
                if (!simCountry.isNullOrEmpty()) {
                    Log.d(TAG, "✅ País obtenido de SIM: $simCountry")
                    return simCountry
                }

                // Método 4: Desde la red celular
                val networkCountry = tm?.networkCountryIso?.uppercase()
                if (!networkCountry.isNullOrEmpty()) {
                    Log.d(TAG, "✅ País obtenido de red: $networkCountry")
                    return networkCountry
                }
            } catch (e: Exception) {
                Log.w(TAG, "⚠️ No se pudo obtener país de TelephonyManager: ${e.message}")
            }

            // Método 5: Inferir desde la zona horaria (último recurso)
            val timeZone = TimeZone.getDefault()
            val timeZoneId = timeZone.id
            // An exact id match is required. An id not in the map gives "" and ends in the "US"
            // default.
            val inferredCountry = inferCountryFromTimeZone(timeZoneId)
            if (inferredCountry.isNotEmpty()) {
                Log.d(TAG, "✅ País inferido de zona horaria ($timeZoneId): $inferredCountry")
                return inferredCountry
            }

            // "US" is not in SPANISH_COUNTRIES, so the result then depends only on the system
            // language.
            Log.w(TAG, "⚠️ No se pudo detectar país, usando US por defecto")
            return "US" // Default: Estados Unidos
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error detectando país: ${e.message}")
            return "US" // Default: Estados Unidos
        }
    }

    /**
     * Inferir país desde la zona horaria (método de respaldo)
     */
    private fun inferCountryFromTimeZone(timeZoneId: String): String {
        // Only the values are used. Their one effect is whether the country is in
        // SPANISH_COUNTRIES.
        val timeZoneCountryMap = mapOf(
            // América
            "America/Mexico_City" to "MX",
            "America/Cancun" to "MX",
            "America/Monterrey" to "MX",
            "America/Buenos_Aires" to "AR",
            "America/Bogota" to "CO",
            "America/Caracas" to "VE",
            "America/Lima" to "PE",
            "America/Santiago" to "CL",
            "America/Guayaquil" to "EC",
            "America/Guatemala" to "GT",
            "America/Havana" to "CU",
            "America/La_Paz" to "BO",
            "America/Santo_Domingo" to "DO",
            "America/Tegucigalpa" to "HN",
            "America/Asuncion" to "PY",
            "America/El_Salvador" to "SV",
            "America/Managua" to "NI",
            "America/Costa_Rica" to "CR",
            "America/Panama" to "PA",
            "America/Montevideo" to "UY",
            // Europa
            "Europe/Madrid" to "ES",
            "Europe/Barcelona" to "ES",
            // Otros (para fallback)
            "America/New_York" to "US",
            "America/Chicago" to "US",
            "America/Los_Angeles" to "US",
            "America/Denver" to "US",
            "America/Phoenix" to "US",
            "Europe/London" to "GB",
            "Europe/Paris" to "FR",
            "Europe/Berlin" to "DE",
            "Asia/Tokyo" to "JP",
            "Asia/Shanghai" to "CN",
            "Australia/Sydney" to "AU"
        )

        return timeZoneCountryMap[timeZoneId] ?: ""
    }

    /**
     * Aplica el idioma indicado como Locale por defecto y a los recursos del contexto.
     */
    fun applyLanguage(context: Context, languageCode: String) {
        try {
            val locale = Locale(languageCode)
            // This changes the process-wide default that getSystemLanguage reads. Later detection
            // therefore sees the last applied language, not the device's original one.
            Locale.setDefault(locale)

            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)

            Log.d(TAG, "✅ Idioma aplicado: ${languageCode.uppercase()}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error aplicando idioma: ${e.message}")
        }
    }

    /**
     * Detecta el idioma basado en el país real del dispositivo.
     * Prioridad:
     * 1. Idioma guardado manualmente por el usuario (si existe)
     * 2. País real del dispositivo (si habla español -> 'es', sino 'en')
     * 3. Idioma del sistema como respaldo
     */
    fun detectLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // 1. Primero verificar si el usuario ya seleccionó un idioma manualmente
        val savedLanguage = prefs.getString(KEY_LANGUAGE, null)
        // A manual choice short-circuits detection, so country and system language are never
        // checked.
        if (savedLanguage != null) {
            Log.d(TAG, "✅ Idioma guardado manualmente: $savedLanguage")
            return savedLanguage
        }

        // 2. Si no hay guardado manual, detectar por PAÍS
        val deviceCountry = getDeviceCountryCode(context)
        Log.d(TAG, "🌍 País detectado: $deviceCountry")

        val isSpanishSpeakingCountry = isSpanishSpeakingCountry(deviceCountry)
        val systemLang = getSystemLanguage()
        Log.d(TAG, "📱 Idioma del sistema: $systemLang")

        // For example, MX gives "es", and US with system language "es" also gives "es". FR with
        // system language "fr" gives "en".
        val detectedLanguage = if (isSpanishSpeakingCountry) {
            "es"
        } else {
            // Si no es país hispano, pero el idioma del sistema es español, usarlo
            if (systemLang.startsWith("es")) {
                "es"
            } else {
                "en"
            }
        }

        Log.d(TAG, "🎯 Idioma final detectado: ${detectedLanguage.uppercase()}")

        // Guardar como auto-detectado (para referencia futura)
        prefs.edit().putString(KEY_AUTO_DETECTED, detectedLanguage).apply()

        return detectedLanguage
    }

    /**
     * Obtiene el idioma del sistema como respaldo.
     */
    private fun getSystemLanguage(): String {
        return try {
            val locale = Locale.getDefault()
            // Any language code starting with "es" counts as Spanish in detectLanguage.
            locale.language.lowercase()
        } catch (e: Exception) {
            "en" // Fallback a inglés si todo falla
        }
    }

    /**
     * Verifica si el país es hispanohablante usando el código ISO 3166-1 alpha-2.
     */
    private fun isSpanishSpeakingCountry(countryCode: String): Boolean {
        // Uppercased so a lowercase code such as "mx" still matches.
        return SPANISH_COUNTRIES.contains(countryCode.uppercase())
    }

    /**
     * Obtiene el idioma actual guardado o detectado.
     */
    fun getCurrentLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Primero checar idioma manual del usuario
        val manualLang = prefs.getString(KEY_LANGUAGE, null)
        // The order is manual, then cached auto-detected, then live detection. Only the last one
        // writes to preferences.
        if (manualLang != null) {
            return manualLang
        }

        // Luego idioma auto-detectado
        val autoLang = prefs.getString(KEY_AUTO_DETECTED, null)
        if (autoLang != null) {
            return autoLang
        }

        // Fallback: detectar en tiempo real
        return detectLanguage(context)
    }

    /**
     * Obtiene la bandera emoji correspondiente al idioma.
     */
    fun getLanguageFlag(languageCode: String): String {
        return when (languageCode) {
            "es" -> "🇪🇸"
            "en" -> "🇬🇧"
            else -> "🌐"
        }
    }

    /**
     * Obtiene el nombre del idioma para mostrar en la UI.
     */
    fun getLanguageName(languageCode: String): String {
        // Unknown codes are shown uppercased, so "fr" becomes "FR".
        return when (languageCode) {
            "es" -> "Español"
            "en" -> "English"
            else -> languageCode.uppercase()
        }
    }

    /**
     * Restablecer al idioma auto-detectado (útil si el usuario quiere volver al automático).
     */
    fun resetToAutoDetect(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Removed before detecting; otherwise detectLanguage would just return the old manual
        // value. The removal goes through apply(), so it is written asynchronously.
        prefs.edit().remove(KEY_LANGUAGE).apply()

        // Re-detectar al eliminar la preferencia manual
        val detectedLang = detectLanguage(context)
        applyLanguage(context, detectedLang)

        Log.d(TAG, "🔄 Idioma restablecido a detección automática: ${detectedLang.uppercase()}")
    }

    /**
     * Forzar un idioma específico (por ejemplo, desde la configuración de usuario).
     */
    fun setLanguage(context: Context, languageCode: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Any string is accepted and stored as is. getLanguageFlag and getLanguageName fall back
        // for codes other than "es" and "en".
        prefs.edit().putString(KEY_LANGUAGE, languageCode).apply()

        applyLanguage(context, languageCode)

        Log.d(TAG, "✅ Idioma cambiado manualmente a: ${languageCode.uppercase()}")
    }
}
