/*
 * Request body for a social sign-in; Gson's SerializedName sends oauthId, profileImage and
 * hwidNoAndroid under provider_id, avatar and hwid_alt.
 */
package com.brasavio.store.data.models

import com.google.gson.annotations.SerializedName

data class SocialLoginRequest(
    val provider: String,
    val email: String,
    val name: String,
    @SerializedName("provider_id")
    val oauthId: String,
    @SerializedName("avatar")
    val profileImage: String?,
    val hwid: String,
    @SerializedName("hwid_alt")
    val hwidNoAndroid: String
)
