/*
 * Stores one on/off flag in a private SharedPreferences file, reading false when it was never set.
 * toggle reads the flag, writes its negation and returns the new value.
 */
package com.brasavio.store.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Almacenamiento persistente del estado del proxy India.
 */
object ProxyPreferences {
    private const val PREFS_NAME = "proxy_india_prefs"
    private const val KEY_PROXY_ENABLED = "proxy_india_enabled"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isProxyEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_PROXY_ENABLED, false)

    fun setProxyEnabled(context: Context, enabled: Boolean) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // isProxyEnabled call right after sees the new state.
        prefs(context).edit().putBoolean(KEY_PROXY_ENABLED, enabled).apply()
    }

    /** Alterna el proxy y devuelve el nuevo estado. */
    fun toggle(context: Context): Boolean {
        val next = !isProxyEnabled(context)
        setProxyEnabled(context, next)
        return next
    }
}
