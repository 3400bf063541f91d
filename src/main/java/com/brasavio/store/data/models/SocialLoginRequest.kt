package com.brasavio.store.data.models

import com.google.gson.annotations.SerializedName

/**
 * SerializedName pins the JSON key hwid_alt even if the property is renamed.
 */
data class SocialLoginRequest(
    val provider: String,
    val email: String,
    val name: String,
    val provider_id: String,
    val avatar: String?,
    val hwid: String,
    @SerializedName("hwid_alt")
    val hwid_alt: String
)
