/*
 * Builds the licence payload as JSON text, signs that text with HMACHelper using the device HWID
 * as key, and stores both in one file. A copy made on another device would carry a signature for a
 * different key.
 */
package com.brasavio.store.security

import android.content.Context
import org.json.JSONObject
import java.io.File

/** Writes filesDir/brasavio.cm: {data, signature}, signed with the device's HWID (read by LicenseProvider). */
object LicenseFileGenerator {
    private const val FILE_NAME = "brasavio.cm"

    fun generateLicenseFile(
        context: Context,
        userId: Int,
        username: String,
        licenseKey: String,
        token: String,
        daysRemaining: Int,
        expiresAt: Long
    ): Boolean = try {
        // Serialised to a string first, so the signature covers exactly the text that is stored
        // under "data".
        val data = JSONObject()
            .put("user_id", userId)
            .put("username", username)
            .put("license_key", licenseKey)
            .put("token", token)
            .put("days_remaining", daysRemaining)
            .put("expires_at", expiresAt)
            .toString()
        val signature = HMACHelper.sign(data, HWIDHelper.getDeviceHWID(context))
        // writeText replaces any earlier file completely.
        File(context.filesDir, FILE_NAME).writeText(JSONObject().put("data", data).put("signature", signature).toString())
        true
    } catch (e: Exception) {
        // Any failure, in JSON building, signing or writing, is logged and reported as false.
        SecureLog.e("LicenseFileGenerator", "Error escribiendo licencia: ${e.message}")
        false
    }

    fun deleteLicenseFile(context: Context): Boolean {
        val file = File(context.filesDir, FILE_NAME)
        // True when the file was already absent or was deleted; false only when delete fails.
        return !file.exists() || file.delete()
    }
}
