/*
 * Wraps a tutorials reply: success flag, tutorial list and a server-sent count.
 */
package com.brasavio.store.data.api

import com.google.gson.annotations.SerializedName

data class TutorialsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("tutorials") val tutorials: List<Tutorial>,
    @SerializedName("count") val count: Int
)
