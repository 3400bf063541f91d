package com.brasavio.store.data.api

// App configuration returned by the server
data class AppConfig(
    val subscription_url: String = "",
    val subscription_page: String = "",
    val website: String = "",
    val reset_hwid_cooldown_hours: Int = 24,
    val social: SocialLinks? = null,
    val subscription_plans: List<SubscriptionPlanConfig>? = null
)
