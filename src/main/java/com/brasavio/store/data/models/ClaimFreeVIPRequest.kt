/*
 * Request body that sends an email and two hardware IDs to claim free VIP.
 */
package com.brasavio.store.data.models

import com.google.gson.annotations.SerializedName

data class ClaimFreeVIPRequest(
    val email: String,
    val hwid: String,
    @SerializedName("hwid_alt")
    val hwid_alt: String
)
