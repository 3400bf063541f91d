/*
 * Carries details of a hardware ID reset, including when another reset becomes allowed.
 */
package com.brasavio.store.data.api

data class ResetHWIDData(
    val previous_hwid: String,
    val can_reset_again_in: String,
    val hours_remaining: Int?,
    val retry_after: Int?
)
