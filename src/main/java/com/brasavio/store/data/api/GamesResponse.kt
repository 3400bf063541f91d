/*
 * Wraps a list of games with a success flag and a total count.
 */
package com.brasavio.store.data.api

data class GamesResponse(
    val success: Boolean,
    val data: List<Game>,
    val total: Int
)
