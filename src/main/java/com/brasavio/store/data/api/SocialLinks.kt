/*
 * Holds optional social channel links; any channel not supplied stays null.
 */
package com.brasavio.store.data.api

data class SocialLinks(
    val youtube: String? = null,
    val whatsapp: String? = null,
    val facebook: String? = null,
    val telegram: String? = null
)
