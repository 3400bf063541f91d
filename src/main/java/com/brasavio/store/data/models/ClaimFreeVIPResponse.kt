/*
 * Reply to a free VIP claim; data is nullable, so check it before use.
 */
package com.brasavio.store.data.models

data class ClaimFreeVIPResponse(
    val success: Boolean,
    val message: String,
    val data: ClaimFreeVIPData?
)
