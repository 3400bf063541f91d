/*
 * Body of a license key check; licenseKey is serialized as key and hwidNoAndroid as hwid_alt.
 */
package com.brasavio.store.data.api

import com.brasavio.store.security.ServerConfig
import com.google.gson.annotations.SerializedName

/**
 * store_auth defaults to ServerConfig.getAuthHeader(), which is called again each time it is not
 * passed.
 */
data class KeyVerifyRequest(
    @SerializedName("key")
    val licenseKey: String,
    val hwid: String,
    @SerializedName("hwid_alt")
    val hwidNoAndroid: String = "",
    @SerializedName("store_auth")
    val store_auth: String = ServerConfig.getAuthHeader()
)
