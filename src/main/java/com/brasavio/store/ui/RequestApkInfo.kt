/*
 * Suspends while the API service fetches info for the game's apk_url.
 */
package com.brasavio.store.ui

import com.brasavio.store.data.api.RetrofitClient

internal suspend fun GameDetailsActivity.requestApkInfo() = RetrofitClient.apiService.getApkInfo(game.apk_url)
