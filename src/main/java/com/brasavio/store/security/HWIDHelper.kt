/*
 * Both ids hash the same set of Build fields, and one also puts the Android ID in front of them.
 */
package com.brasavio.store.security

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/** Device ids for the licence server: stable for a device, as a SHA-256 hex digest. */
object HWIDHelper {
    fun getDeviceHWID(context: Context): String {
        // A null Android ID becomes an empty prefix, so the result then equals
        // getDeviceHWIDWithoutAndroidId.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return sha256(androidId + buildData())
    }

    fun getDeviceHWIDWithoutAndroidId(): String = sha256(buildData())

    private fun buildData(): String =
        listOf(Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT)
            .joinToString("|")

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
