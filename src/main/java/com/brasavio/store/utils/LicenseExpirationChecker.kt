package com.brasavio.store.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.brasavio.store.data.api.KeyVerifyRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.security.HWIDHelper
import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.ui.fragments.UsernameDialogClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Verificador de expiración de licencia con HWID binding
 * Detecta cuando la licencia se acaba y redirige a tienda
 */
object LicenseExpirationChecker {

    private val TAG = "LicenseExpiration"

    private val checkMutex = Mutex()

    /**
     * Verificar si la licencia está expirada
     * @param context Contexto de la app
     * @return true si la licencia expiró
     */
    fun isLicenseExpired(context: Context): Boolean {
        val sessionManager = SessionManager(context)

        // Sin sesión iniciada se considera expirada
        if (!sessionManager.isLoggedIn()) {
            return true
        }

        Log.d(TAG, "✅ Verificación de expiración deshabilitada — acceso garantizado")
        return false
    }

    /**
     * Obtener días restantes de licencia
     */
    fun getDaysRemaining(context: Context): Int {
        return SessionManager(context).getDaysRemaining()
    }

    /**
     * Obtener mensaje informativo sobre el estado de la licencia
     */
    fun getLicenseStatusMessage(context: Context): String {
        val daysRemaining = SessionManager(context).getDaysRemaining()

        return when {
            daysRemaining >= 9999 -> "✅ Licencia: ILIMITADA"
            daysRemaining > 30 -> "✅ Licencia activa: $daysRemaining días restantes"
            daysRemaining in 8..30 -> "⚠️ Licencia: $daysRemaining días restantes"
            daysRemaining in 1..7 -> "🔴 ¡ATENCIÓN! Solo $daysRemaining día(s) restante(s)"
            else -> "❌ Licencia EXPIRADA"
        }
    }

    /**
     * Obtener color según días restantes
     */
    fun getLicenseStatusColor(context: Context): Int {
        val daysRemaining = SessionManager(context).getDaysRemaining()

        return when {
            daysRemaining >= 9999 -> Color.parseColor("#4CAF50") // Verde - Ilimitada
            daysRemaining > 30 -> Color.parseColor("#4CAF50") // Verde - Activa
            daysRemaining in 8..30 -> Color.parseColor("#FF9800") // Naranja - Casi expira
            else -> Color.parseColor("#F44336") // Rojo - Expirada
        }
    }

    /**
     * Verificar licencia con el servidor
     * Envía la key guardada junto con los HWID del dispositivo
     *
     * @param context Contexto de la app
     * @return true si la licencia sigue válida o hubo error de red, false si el servidor no la confirma
     */
    suspend fun verifyLicenseWithServer(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            val sessionManager = SessionManager(context)
            val licenseKey = sessionManager.getLicenseKey()

            // Sin key guardada no se consulta el servidor
            if (licenseKey.isBlank()) {
                Log.d(TAG, "⚠️ No hay key guardada - no verificar servidor")
                return@withContext false
            }

            val fullHWID = HWIDHelper.getDeviceHWID(context)
            val shortHWID = HWIDHelper.getDeviceHWIDWithoutAndroidId()

            val apiService = RetrofitClient.apiService
            val request = KeyVerifyRequest(
                licenseKey,
                fullHWID,
                shortHWID
            )

            val response = apiService.verifyKey(request)

            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data

                // Servidor confirma licencia VALIDA → sincronizar sesión local
                if (data != null && data.expires_days > 0) {
                    Log.d(TAG, "✅ Licencia ACTIVA en servidor (${data.expires_days} días) - actualizando sesión local")

                    withContext(Dispatchers.Main) {
                        val expiresMillis = when {
                            data.expires_at > 0 -> data.expires_at
                            data.expires_days >= 9999 -> 0L
                            else -> System.currentTimeMillis() + data.expires_days.toLong() * 24 * 60 * 60 * 1000
                        }
                        sessionManager.saveSession(
                            data.user_id,
                            data.username,
                            sessionManager.getEmail(),
                            data.token,
                            data.key,
                            data.expires_days,
                            expiresMillis,
                            data.games_allowed
                        )
                    }

                    return@withContext true
                }
            }

            // Servidor no confirma la licencia o respondió con error
            Log.d(TAG, "⚠️ Servidor confirma licencia expirada o error")
            return@withContext false

        } catch (e: Exception) {
            // Error de red → confiar en estado local, NO cerrar sesión
            Log.e(TAG, "❌ Error de red verificando licencia (se conserva sesión local): ${e.message}")
            return@withContext true
        }
    }

    /**
     * Cerrar sesión y redirigir a Login
     */
    private fun logoutAndRedirect(activity: Activity) {
        Log.d(TAG, "🚪 Cerrando sesión y redirigiendo a Login")

        val sessionManager = SessionManager(activity)
        sessionManager.logout()

        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    /**
     * Mostrar advertencia cuando se acerca el vencimiento
     *
     * @param activity Actividad actual
     * @param warningDays Días de anticipación para advertir (default: 3)
     */

    fun showExpirationWarning(activity: Activity, warningDays: Int = 3) {
        val sessionManager = SessionManager(activity)
        val daysRemaining = sessionManager.getDaysRemaining()

        if (daysRemaining >= 9999) return // Licencia ilimitada — no mostrar advertencia
        if (daysRemaining in 1..warningDays) {
            AlertDialog.Builder(activity)
                .setTitle("⚠️ Tu licencia expira pronto")
                .setMessage(
                    "Te quedan solo $daysRemaining día(s) de licencia.\n\n" +
                    "Renueva ahora para no perder acceso a Nimbus Market."
                )
                .setPositiveButton("🛒 Renovar ahora", DialogClickHandler(0, activity))
                .setNegativeButton("Más tarde", null)
                .show()
        }
    }

    private fun showSimpleLicenseExpiredDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("⚠️ Licencia Vencida")
            .setMessage("Tu licencia ha expirado.\n\nPara continuar usando Nimbus Market, renueva tu suscripción.")
            .setCancelable(false)
            .setPositiveButton("🛒 Ir a la Tienda", DialogClickHandler(1, activity))
            .setNegativeButton("Más tarde", null)
            .show()
    }

    /**
     * Verificar y mostrar diálogo de expiración (deshabilitado: siempre devuelve false)
     */
    suspend fun checkAndShowExpirationDialog(activity: Activity): Boolean {
        Log.d(TAG, "✅ Diálogo de expiración deshabilitado — acceso libre garantizado")
        return false
    }

    /**
     * Diálogo de licencia vencida con layout personalizado
     */
    fun showLicenseExpiredDialog(activity: Activity) {
        Log.d(TAG, "📱 Mostrando diálogo PREMIUM de licencia vencida")

        try {
            // Inflar el layout personalizado
            val layoutInflater = activity.layoutInflater
            val dialogView = layoutInflater.inflate(
                activity.resources.getIdentifier("dialog_license_expired", "layout", activity.packageName),
                null
            )

            // Crear el diálogo
            val expiredDialog = AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(false) // No cancelable
                .create()

            // Configurar botones
            val btnBuyNow = dialogView.findViewById<Button>(
                activity.resources.getIdentifier("btn_buy_now", "id", activity.packageName)
            )
            val btnLogout = dialogView.findViewById<TextView>(
                activity.resources.getIdentifier("btn_logout", "id", activity.packageName)
            )

            // Botón "COMPRAR AHORA"
            btnBuyNow?.setOnClickListener { view ->
                view.animate()
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .setDuration(100)
                    .withEndAction {
                        // Restaura escala del botón después de animación
                        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    }
                    .start()
                openSubscriptionPage(activity)
                expiredDialog.dismiss()
            }

            // Botón "Cerrar sesión"
            btnLogout?.setOnClickListener {
                expiredDialog.dismiss()
                logoutAndRedirect(activity)
            }

            // Transparent background for dialog window to show rounded card corners
            expiredDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Mostrar el diálogo
            expiredDialog.show()

            // Animación de entrada
            expiredDialog.window?.decorView?.apply {
                scaleX = 0.85f
                scaleY = 0.85f
                alpha = 0f

                animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(350)
                    .setInterpolator(OvershootInterpolator(0.8f))
                    .start()
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error mostrando diálogo: ${e.message}")
            // Fallback al diálogo simple
            showSimpleLicenseExpiredDialog(activity)
        }
    }

    /** "Renovar ahora" of the expiry warning (DialogClickHandler 0). */
    fun onRenewClick(activity: Activity, dialog: DialogInterface, which: Int) {
        openSubscriptionPage(activity)
    }

    /** "Ir a la Tienda" of the expired-licence dialog (DialogClickHandler 1). */
    fun onGoToStoreClick(activity: Activity, dialog: DialogInterface, which: Int) {
        openSubscriptionPage(activity)
    }

    /** "Copiar URL" when the browser cannot open (UsernameDialogClickListener 1). */
    fun onCopyUrlClick(context: Context, url: String, dialog: DialogInterface, which: Int) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("URL", url))
        Toast.makeText(context, "📋 URL copiada al portapapeles", Toast.LENGTH_SHORT).show()
    }

    /**
     * Abrir página de suscripción en el navegador
     * Si falla, muestra la URL en un diálogo para copiarla
     */
    fun openSubscriptionPage(context: Context) {
        val subscriptionUrl = AppConfigManager.getSubscriptionUrl()

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl))

            context.startActivity(intent)
            Log.d(TAG, "🌐 Abriendo página de suscripción: $subscriptionUrl")

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al abrir página de suscripción: ${e.message}")

            // Fallback: mostrar la URL para copiar
            if (context is Activity) {
                AlertDialog.Builder(context)
                    .setTitle("❌ Error al abrir navegador")
                    .setMessage(
                        "No se pudo abrir el navegador automáticamente.\n\n" +
                        "Por favor, visita esta URL manualmente:\n\n" +
                        subscriptionUrl
                    )
                    .setPositiveButton("Copiar URL", UsernameDialogClickListener(1, context, subscriptionUrl))
                    .setNegativeButton("Cerrar", null)
                    .show()
            }
        }
    }
}
