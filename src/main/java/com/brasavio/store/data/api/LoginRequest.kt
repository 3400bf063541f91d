/*
 * Username and password pair that forms a login request body.
 */
package com.brasavio.store.data.api

data class LoginRequest(
    val username: String,
    val password: String
)
