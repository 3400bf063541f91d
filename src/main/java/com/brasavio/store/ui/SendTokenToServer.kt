/*
 * Registers a push token with the backend. It builds a client with short timeouts and posts the
 * token and a device description as form fields to a PHP endpoint. The server base comes from a
 * system property, with a fixed fallback. It logs whether the response was successful, and
 * failures of any kind are only logged.
 */
package com.brasavio.store.ui

import android.os.Build
import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun MainActivity.sendTokenToServer(token: String) {
    try {
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        val formBody = FormBody.Builder()
            .add("token", token)
            .add("device_info", deviceInfo)
            .build()

        val request = Request.Builder()
            .url((System.getProperty("brasavio.server") ?: "https://appstore.example/") + "PANEL_ADMIN/api_register_fcm_token.php")
            .post(formBody)
            .build()

        // execute() blocks the calling thread until a response arrives or the 10-second connect or
        // read timeout expires.
        val response = client.newCall(request).execute()

        if (response.isSuccessful) {
            Log.d("FCM", "✅ Token registrado en el servidor")
        } else {
            Log.e("FCM", "❌ Error al registrar token: ${response.code}")
        }

        response.close()
    } catch (e: Exception) {
        Log.e("FCM", "❌ Excepción al enviar token: ${e.message}")
    }
}
