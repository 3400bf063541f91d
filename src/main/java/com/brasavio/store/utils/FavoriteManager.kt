/*
 * Keeps favorite games as a JSON list of Game objects in SharedPreferences. Every query
 * deserializes the whole list again, and every change goes through saveFavorites, which writes the
 * full list back with apply. toggleFavorite checks state through isFavorite and then delegates to
 * removeFavorite or addFavorite, so one toggle reads the list twice and writes it at most once.
 */
package com.brasavio.store.utils

import android.content.Context
import com.brasavio.store.data.api.Game
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Favorites are stored as one JSON array under a single key, so every change rewrites the whole
 * list.
 */
object FavoriteManager {
    private const val PREFS_NAME = "cuban_mods_favorites"
    private const val KEY_FAVORITES = "favorites_list"
    private val gson = Gson()

    fun getFavorites(context: Context): List<Game> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as "[]", so a fresh install yields an empty list.
        val json = prefs.getString(KEY_FAVORITES, "[]") ?: "[]"
        // TypeToken keeps the List<Game> element type, which erasure would otherwise drop.
        val type = object : TypeToken<List<Game>>() {}.type
        return gson.fromJson(json, type)
    }

    fun isFavorite(context: Context, gameId: Int): Boolean {
        // This is a linear scan over a freshly loaded list, because nothing is cached between
        // calls.
        return getFavorites(context).any { it.id == gameId }
    }

    fun addFavorite(context: Context, game: Game) {
        val favorites = getFavorites(context).toMutableList()
        // Ids are unique; re-adding an existing game leaves storage untouched.
        if (!favorites.any { it.id == game.id }) {
            favorites.add(game)
            saveFavorites(context, favorites)
        }
    }

    fun removeFavorite(context: Context, gameId: Int) {
        val favorites = getFavorites(context).toMutableList()
        // An id that is not present still causes a write, of an unchanged list.
        favorites.removeAll { it.id == gameId }
        saveFavorites(context, favorites)
    }

    fun toggleFavorite(context: Context, game: Game): Boolean {
        val isFav = isFavorite(context, game.id)
        if (isFav) {
            removeFavorite(context, game.id)
        } else {
            addFavorite(context, game)
        }
        // Returns the new state: true means the game was just added.
        return !isFav
    }

    private fun saveFavorites(context: Context, list: List<Game>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(list)
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value, so an immediate getFavorites sees the change.
        prefs.edit().putString(KEY_FAVORITES, json).apply()
    }
}
