/*
 * Sends an update report for the shown game to the server and shows the outcome on the report
 * button. The button is disabled with a progress label while the suspend call runs. Success needs
 * both a 2xx status and a body whose success flag is true; it then shows a thanks dialog and keeps
 * the button disabled. Any other response shows an error notification with the best message
 * available and re-enables the button. Any thrown exception, such as a network failure, does the
 * same with a connection message. Because it changes views, callers must run it on the main
 * thread.
 */
package com.brasavio.store.ui

import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.data.api.ReportUpdateRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.PremiumNotification

/**
 * Envía un reporte de actualización al servidor
 * Algunos juegos necesitan actualizaciones. El usuario debe poder reportarlo.
 * Los admin ven los reportes pendientes y actualizan el juego.
 */
suspend fun GameDetailsActivity.sendUpdateReport(comment: String) {
    try {
        SecureLog.d("GameDetails", "📤 Enviando reporte de actualización...")
        
        // Deshabilitar botón mientras se envía
        binding.btnReport.isEnabled = false
        // Every failure path below restores the "📢 Reportar" label and re-enables the button.
        binding.btnReport.text = "⏳ Enviando..."
        
        // Obtener información del dispositivo
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} - Android ${Build.VERSION.RELEASE}"
        
        // Crear request
        val request = ReportUpdateRequest(
            game.id,
            deviceInfo,
            comment.ifEmpty { null },
            "1.0"
        )
        
        // Enviar reporte al servidor
        
        val response = RetrofitClient.apiService.reportUpdate(request)
        
        SecureLog.d("GameDetails", "════════════════════════════════════════")
        SecureLog.d("GameDetails", "📡 RESPUESTA DEL SERVIDOR (REPORTE)")
        SecureLog.d("GameDetails", "HTTP Code: ${response.raw().code}")
        SecureLog.d("GameDetails", "isSuccessful: ${response.raw().isSuccessful}")
        SecureLog.d("GameDetails", "Body: ${response.body()}")
        // peek() reads the error body without consuming it, so the string() call in the failure
        // branch can still read it.
        SecureLog.d("GameDetails", "ErrorBody: ${response.errorBody()?.source()?.peek()?.readUtf8()}")
        SecureLog.d("GameDetails", "════════════════════════════════════════")
        
        // A null body, or a success flag other than true, counts as failure even with a 2xx code.
        if (response.raw().isSuccessful && response.body()?.success == true) {
            SecureLog.d("GameDetails", "✅ Reporte enviado exitosamente")
            
            // Mostrar diálogo de éxito
            AlertDialog.Builder(this)
                .setTitle("✅ Reporte Enviado")
                .setMessage(
                    "¡Gracias por tu reporte!\n\n" +
                    "${response.body()!!.message}\n\n" +
                    "Los administradores revisarán tu reporte y actualizarán el juego pronto."
                )
                .setPositiveButton("ENTENDIDO", null)
                .show()
            
            // Deshabilitar botón después de reportar exitosamente
            binding.btnReport.text = "✅ Enviado"
            binding.btnReport.isEnabled = false
            
        } else {
            // Reading the error body can throw; that case falls back to null instead of reaching
            // the outer catch.
            val errorBodyText = try {
                response.errorBody()?.string()
            } catch (e: Exception) {
                null
            }
            // The first non-null value wins: the body message, then the error body text, then a
            // fallback. For example, a 500 with neither gives "Error desconocido (HTTP 500)".
            val errorMsg = response.body()?.message 
                ?: errorBodyText
                ?: "Error desconocido (HTTP ${response.raw().code})"
            
            SecureLog.e("GameDetails", "❌ Error en reporte: $errorMsg")
            SecureLog.e("GameDetails", "   Response body success: ${response.body()?.success}")
            SecureLog.e("GameDetails", "   Response body message: ${response.body()?.message}")
            
            PremiumNotification.show(
                this,
                errorMsg,
                PremiumNotification.Type.ERROR,
                "Error en reporte"
            )
            
            binding.btnReport.text = "📢 Reportar"
            binding.btnReport.isEnabled = true
        }
        
    } catch (e: Exception) {
        SecureLog.e("GameDetails", "❌ Error al enviar reporte: ${e.message}")
        e.printStackTrace()
        
        PremiumNotification.show(
            this,
            "Verifica tu conexión a internet e intenta nuevamente",
            PremiumNotification.Type.ERROR,
            "Error de conexión"
        )
        
        binding.btnReport.text = "📢 Reportar"
        binding.btnReport.isEnabled = true
    }
}
