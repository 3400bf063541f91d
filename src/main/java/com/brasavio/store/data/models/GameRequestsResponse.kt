/*
 * Response wrapping a list of GameRequest records and a total count.
 */
package com.brasavio.store.data.models

data class GameRequestsResponse(
    val success: Boolean,
    val requests: List<GameRequest>,
    val total: Int
)
