package com.brasavio.store.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import com.brasavio.store.security.HMACHelper
import com.brasavio.store.security.HWIDHelper
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.ProxyPreferences
import java.io.File

/**
 * Content Provider de la aplicación
 *
 * Sirve DOS URIs:
 *
 *  URI /license      → entrega el contenido de brasavio.cm
 *
 *  URI /proxy_india  → entrega la columna "enabled" ("1" / "0")
 *                      con el estado del proxy
 *
 * Solo responde a los paquetes de la lista blanca.
 */
class LicenseProvider : ContentProvider() {

    companion object {
        private const val AUTHORITY = "com.brasavio.store.license"

        // ── URI 1 — motor ALL_IN_ONE ──────────────────────────────────────
        val LICENSE_URI: Uri = Uri.parse("content://$AUTHORITY/license")
        private const val LICENSE_CODE = 1

        // ── URI 2 — estado del proxy ──────────────────────────────────────
        val PROXY_FLAG_URI: Uri = Uri.parse("content://$AUTHORITY/proxy_india")
        private const val PROXY_CODE = 2

        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "license",      LICENSE_CODE)
            addURI(AUTHORITY, "proxy_india",  PROXY_CODE)
        }

        // ── Lista blanca de paquetes autorizados ───────────────────────────
        val allowedPackages = setOf(
            "com.dts.freefiremax",
            "com.android.support",
            "com.cuban.mods",
        )
    }

    override fun onCreate(): Boolean {
        SecureLog.d("LicenseProvider", "LicenseProvider inicializado")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {

        val callingUid = Binder.getCallingUid()
        val callerPackage = context?.packageManager
            ?.getPackagesForUid(callingUid)
            ?.firstOrNull()

        android.util.Log.d("LicenseProvider", "════════ LicenseProvider.query() ════════")
        android.util.Log.d("LicenseProvider", "📦 Llamante: $callerPackage")

        if (callerPackage == null || !allowedPackages.contains(callerPackage)) {
            android.util.Log.w("LicenseProvider",
                "❌ ACCESO DENEGADO — paquete '$callerPackage' no autorizado (permitidos: $allowedPackages)")
            return null
        }

        val matchCode      = uriMatcher.match(uri)

        return when (matchCode) {

            // ── URI 1: motor ALL_IN_ONE ───────────────────────────────────
            LICENSE_CODE -> {
                val ctx = context ?: run {
                    android.util.Log.e("LicenseProvider", "❌ context es null — LicenseProvider no inicializado")
                    return null
                }
                val file = File(ctx.filesDir, "brasavio.cm")
                android.util.Log.d("LicenseProvider", "📂 Ruta brasavio.cm: ${file.absolutePath}")

                if (!file.exists()) {
                    android.util.Log.e("LicenseProvider", "❌ brasavio.cm NO EXISTE — el usuario no ha activado ninguna licencia")
                    return null
                }
                android.util.Log.d("LicenseProvider", "✅ brasavio.cm encontrado — tamaño: ${file.length()} bytes")

                try {
                    val fileContent = file.readText()
                    android.util.Log.d("LicenseProvider", "📄 Contenido leído — longitud: ${fileContent.length} chars")

                    // Verificar HMAC con el HWID actual del dispositivo
                    // Si el HMAC es inválido aquí, se bloquea antes de llegar al motor
                    try {
                        val json = org.json.JSONObject(fileContent)
                        val data = json.optString("data", "")
                        val signature = json.optString("signature", "")
                        val hasLicense = json.has("license")
                        val hasRsaSig = json.has("rsa_signature")
                        val hasData = data.isNotEmpty()
                        val hasSig = signature.isNotEmpty()
                        android.util.Log.d("LicenseProvider", "🔍 Campos JSON detectados: data=$hasData, signature=$hasSig, license=$hasLicense, rsa_signature=$hasRsaSig")

                        if (data.isNotEmpty() && signature.isNotEmpty()) {
                            val hwid = HWIDHelper.getDeviceHWID(ctx)
                            android.util.Log.d("LicenseProvider", "🔐 Verificando HMAC con HWID del dispositivo")
                            val hmacOk = HMACHelper.verify(data, signature, hwid)
                            if (!hmacOk) {
                                android.util.Log.e("LicenseProvider", "❌ HMAC INVÁLIDO en brasavio.cm — archivo posiblemente manipulado o HWID cambió")
                                return null
                            }
                            android.util.Log.d("LicenseProvider", "✅ HMAC verificado correctamente")
                        } else {
                            android.util.Log.w("LicenseProvider", "⚠️ brasavio.cm no tiene campos data/signature — entregando sin verificar HMAC")
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("LicenseProvider", "⚠️ brasavio.cm no es JSON válido: ${e.message} — entregando de todas formas")
                        // Si no es JSON con campos de licencia, entregar igual
                    }

                    MatrixCursor(arrayOf("license")).also {
                        it.addRow(arrayOf(fileContent))
                        android.util.Log.d("LicenseProvider", "✅ Cursor retornado al ALL_IN_ONE — longitud: ${fileContent.length}")
                        android.util.Log.d("LicenseProvider", "════════════════════════════════════════")
                    }
                } catch (e: Exception) {
                    android.util.Log.e("LicenseProvider", "❌ EXCEPCIÓN al leer brasavio.cm: ${e.javaClass.simpleName} — ${e.message}")
                    null
                }
            }

            // ── URI 2: estado del proxy ───────────────────────────────────
            PROXY_CODE -> {
                val ctx = context ?: return null
                val proxyEnabled = ProxyPreferences.isProxyEnabled(ctx)
                MatrixCursor(arrayOf("enabled")).also {
                    it.addRow(arrayOf(if (proxyEnabled) "1" else "0"))
                }
            }

            else -> {
                android.util.Log.w("LicenseProvider", "⚠️ URI no reconocida: $uri")
                null
            }
        }
    }

    override fun getType(uri: Uri): String? = when (uriMatcher.match(uri)) {
        LICENSE_CODE    -> "vnd.android.cursor.item/vnd.brasavio.license"
        PROXY_CODE      -> "vnd.android.cursor.item/vnd.brasavio.proxy_india"
        else            -> null
    }

    // Solo lectura
    override fun insert(uri: Uri, values: ContentValues?): Uri?             = null
    override fun delete(uri: Uri, sel: String?, args: Array<String>?): Int  = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int = 0
}
