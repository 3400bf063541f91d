/*
 * Holds a user's numeric id, name, email and token together.
 */
package com.brasavio.store.data.api

data class UserData(
    val user_id: Int,
    val username: String,
    val email: String,
    val token: String
)
