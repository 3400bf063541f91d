/*
 * Keeps the signed-in user's session and license state in the private SharedPreferences file
 * BrasaVioSession. saveSession writes every field, marks the session as logged in and stamps data
 * version 2. isLoggedIn reads that flag and upgrades older data only when a token is stored. The
 * getters read single keys with fixed defaults. Days remaining and VIP status are worked out from
 * the stored expiry time and license key, and logout wipes every key and deletes the license file.
 */
package com.brasavio.store.utils

import android.content.Context
import android.content.SharedPreferences

import com.brasavio.store.security.LicenseFileGenerator

class SessionManager(context: Context) {

    /**
     * The application context is held instead of the caller's, so a long-lived manager keeps no
     * activity alive, and logout passes it to the license file deletion.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences("BrasaVioSession", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_EMAIL = "email"
        private const val KEY_TOKEN = "token"
        private const val KEY_LICENSE_KEY = "license_key"
        private const val KEY_EXPIRES_DAYS = "expires_days"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val KEY_GAMES_ALLOWED = "games_allowed"
        private const val KEY_LAST_SERVER_CHECK = "last_server_check"
        private const val KEY_IS_LOGGED_IN = "is_logged_in"
        private const val KEY_DATA_VERSION = "data_version"

        // Older data stored a lower version or none, which reads as 0; isLoggedIn re-checks such
        // sessions.
        private const val CURRENT_DATA_VERSION = 2
    }

    fun saveSession(
        userId: Int,
        username: String,
        email: String,
        token: String,
        licenseKey: String = "",
        expirationDays: Int = 0,
        expiresAt: Long = 0L,
        gamesAllowed: String = "all_in_one"
    ) {
        // commit writes synchronously, so a read made right after saveSession sees the new values.
        prefs.edit().apply {
            putInt(KEY_USER_ID, userId)
            putString(KEY_USERNAME, username)
            putString(KEY_EMAIL, email)
            putString(KEY_TOKEN, token)
            putString(KEY_LICENSE_KEY, licenseKey)
            putInt(KEY_EXPIRES_DAYS, expirationDays)
            putString(KEY_GAMES_ALLOWED, gamesAllowed)

            // An explicit expiresAt wins. Otherwise the days are counted from now, for example 30
            // days adds 30 × 86,400,000 = 2,592,000,000 ms. With neither value, 0 is stored,
            // meaning no expiry time.
            if (expiresAt > 0) {
                putLong(KEY_EXPIRES_AT, expiresAt)
            } else if (expirationDays > 0) {
                putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + (expirationDays * 24 * 60 * 60 * 1000L))
            } else {
                putLong(KEY_EXPIRES_AT, 0L)
            }

            putBoolean(KEY_IS_LOGGED_IN, true)
            putInt(KEY_DATA_VERSION, CURRENT_DATA_VERSION)
        }.commit()
    }

    fun isLoggedIn(): Boolean {
        val loggedIn = prefs.getBoolean(KEY_IS_LOGGED_IN, false)
        if (!loggedIn) return false
        val version = prefs.getInt(KEY_DATA_VERSION, 0)
        // Data older than version 2 survives only if it has a non-empty token, which then gets the
        // current version stamped. Without a token the session is logged out and false is
        // returned.
        if (version < CURRENT_DATA_VERSION) {
            val token = prefs.getString(KEY_TOKEN, "")
            if (token.isNullOrEmpty()) {
                logout()
                return false
            }
            prefs.edit().putInt(KEY_DATA_VERSION, CURRENT_DATA_VERSION).commit()
        }
        return true
    }

    /**
     * Unset keys give -1 for the user id, empty strings for text, 0 for numbers and all_in_one for
     * games.
     */
    fun getUserId(): Int = prefs.getInt(KEY_USER_ID, -1)
    fun getUsername(): String = prefs.getString(KEY_USERNAME, "") ?: ""
    fun getEmail(): String = prefs.getString(KEY_EMAIL, "") ?: ""
    fun getToken(): String = prefs.getString(KEY_TOKEN, "") ?: ""
    fun getLicenseKey(): String = prefs.getString(KEY_LICENSE_KEY, "") ?: ""
    fun getExpirationDays(): Int = prefs.getInt(KEY_EXPIRES_DAYS, 0)
    fun getExpiresAt(): Long = prefs.getLong(KEY_EXPIRES_AT, 0L)
    fun getGamesAllowed(): String = prefs.getString(KEY_GAMES_ALLOWED, "all_in_one") ?: "all_in_one"
    fun getLastServerCheck(): Long = prefs.getLong(KEY_LAST_SERVER_CHECK, 0L)

    fun getDaysRemaining(): Int {
        val expiresAtMs = getExpiresAt()
        // A zero expiry means none was stored: a stored license key then counts as 9999 days,
        // otherwise 0.
        if (expiresAtMs == 0L) return if (getLicenseKey().isNotEmpty()) 9999 else 0
        val diffMs = expiresAtMs - System.currentTimeMillis()
        // Integer division truncates, so 36 hours left gives 1 day and 20 hours gives 0.
        val days = (diffMs / (1000 * 60 * 60 * 24)).toInt()
        val hasLicense = getLicenseKey().isNotEmpty()
        // With a license key, any count of 0 or less becomes 1. For example, 20 hours left and an
        // expiry already past both report 1 day; without a key the result is 0.
        return if (days > 0) days else if (hasLicense) 1 else 0
    }

    fun isVip(): Boolean {
        val days = getDaysRemaining()
        // getDaysRemaining returns at least 1 whenever a key is stored, so this is true exactly
        // when a license key is stored.
        return getLicenseKey().isNotEmpty() && days > 0
    }

    fun updateLastServerCheck() {
        // apply writes in the background, unlike the commit used by saveSession.
        prefs.edit().putLong(KEY_LAST_SERVER_CHECK, System.currentTimeMillis()).apply()
    }

    fun logout() {
        // Clearing removes the logged-in flag and the version too, so isLoggedIn returns false
        // afterwards.
        prefs.edit().clear().apply()
        LicenseFileGenerator.deleteLicenseFile(appContext)
    }
}
