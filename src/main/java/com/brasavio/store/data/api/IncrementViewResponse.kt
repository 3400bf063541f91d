/*
 * Gson maps a view-increment reply here; views and message may be null when absent from the JSON.
 */
package com.brasavio.store.data.api

import com.google.gson.annotations.SerializedName

data class IncrementViewResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("views")
    val views: Int?,
    @SerializedName("message")
    val message: String?
)
