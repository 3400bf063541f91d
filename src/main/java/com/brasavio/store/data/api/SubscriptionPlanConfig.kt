/*
 * Describes one subscription plan, keeping price and duration as plain text.
 */
package com.brasavio.store.data.api

data class SubscriptionPlanConfig(
    val name: String,
    val price: String,
    val duration: String,
    val features: List<String> = emptyList(),
    val tag: String = ""
)
