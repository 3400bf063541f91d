package com.brasavio.store.data.api

import com.brasavio.store.security.ServerConfig
import com.google.gson.annotations.SerializedName

/**
 * The store_auth default is read from ServerConfig each time a request is built.
 */
data class KeyVerifyRequest(
    val key: String,
    val hwid: String,
    @SerializedName("hwid_alt")
    val hwid_alt: String = "",
    @SerializedName("store_auth")
    val store_auth: String = ServerConfig.getAuthHeader()
)
