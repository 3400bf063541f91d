/*
 * Request body for a view increment; SerializedName maps tutorialId to the JSON key tutorial_id.
 */
package com.brasavio.store.data.api

import com.google.gson.annotations.SerializedName

data class IncrementViewRequest(
    @SerializedName("action") val action: String = "increment_view",
    @SerializedName("tutorial_id") val tutorialId: Int
)
