/*
 * Records downloads in SharedPreferences. addDownload reads the stored JSON array, drops any
 * earlier entry with the same game id, puts the game at the front and writes the whole array back.
 */
package com.brasavio.store.utils

import android.content.Context
import com.brasavio.store.data.api.Game
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Download history, stored like the favorites as one JSON array under a single key. The newest
 * download comes first and a game appears once.
 */
object DownloadHistoryManager {
    private const val PREFS_NAME = "download_history"
    private const val KEY_HISTORY = "history_list"
    private val gson = Gson()

    fun addDownload(context: Context, game: Game) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"
        val type = object : TypeToken<List<Game>>() {}.type
        val history = gson.fromJson<List<Game>>(json, type).toMutableList()
        // Removing matches first keeps one entry per id, so downloading a game again moves it back
        // to the top.
        history.removeAll { it.id == game.id }
        history.add(0, game)
        prefs.edit().putString(KEY_HISTORY, gson.toJson(history)).apply()
    }
}
