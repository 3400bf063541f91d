package com.brasavio.store.ui

import com.brasavio.store.data.api.RetrofitClient
import retrofit2.Response

// Consulta la información del APK en el servidor
suspend fun GameDetailsActivity.fetchApkInfo(): Response<Void> {
    // Only the response headers are read; the body type is Void.
    return RetrofitClient.apiService.getApkInfo(game.apk_url)
}
