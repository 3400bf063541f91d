/*
 * Request body naming a key to reset; type defaults to "all" unless given.
 */
package com.brasavio.store.data.api

data class ResetHWIDRequest(
    val key: String,
    val type: String = "all"
)
