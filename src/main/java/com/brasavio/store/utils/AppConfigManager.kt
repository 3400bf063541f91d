package com.brasavio.store.utils

import com.brasavio.store.data.api.AppConfig
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.api.SocialLinks
import com.brasavio.store.data.api.SubscriptionPlanConfig
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AppConfigManager - Remote configuration manager
 *
 * Fetches URLs and settings from the API and caches the config in memory.
 * When nothing has been fetched, the accessors return hardcoded fallbacks.
 */
object AppConfigManager {

    /**
     * The atomic reference lets fetchConfig write from the IO dispatcher while accessors read from
     * any thread. Null means no successful fetch yet.
     */
    private val cachedConfig = AtomicReference<AppConfig?>(null)

    // Hardcoded fallback values.
    private val defaultConfig = AppConfig(
        "https://nimbus.example/catalog.php",
        "https://nimbus.example/subscription.php",
        "https://nimbus.example",
        24,
        SocialLinks(),
        null
    )

    /**
     * Fetch app configuration from the server and cache it on success.
     *
     * @return the fetched config, or the cached/fallback config if the request fails.
     */
    suspend fun fetchConfig(): AppConfig = withContext(Dispatchers.IO) {
        // Any exception is swallowed, so a failed fetch never replaces an earlier cached config.
        try {
            val response = RetrofitClient.apiService.getAppConfig()
            // The cache is replaced only when the HTTP call succeeds, the body reports success and
            // it carries data.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    cachedConfig.set(data)
                    return@withContext data
                }
            }
        } catch (e: Exception) {
            // Keep using cached or fallback
        }
        // Failures end up here and return the last good config, or the hardcoded defaults if there
        // is none.
        cachedConfig.get() ?: defaultConfig
    }

    /**
     * Get the cached config. Returns fallback if `fetchConfig()` hasn't
     * been called yet or has failed.
     */
    fun getConfig(): AppConfig = cachedConfig.get() ?: defaultConfig

    /**
     * Convenience accessor for the website URL.
     */
    fun getWebsite(): String = getConfig().website

    /**
     * Subscription page URL, falling back to the default config.
     */
    fun getSubscriptionPage(): String {
        // Falls back per field when the fetched config leaves this null.
        return getConfig().subscription_page ?: defaultConfig.subscription_page
    }

    /**
     * Subscription plans from the fetched config.
     * Returns null when no config has been fetched.
     */
    fun getSubscriptionPlans(): List<SubscriptionPlanConfig>? {
        // There is no default fallback here, so null means nothing was fetched or the fetched
        // config has no plans.
        return cachedConfig.get()?.subscription_plans
    }

    /**
     * Subscription API URL, falling back to the default config.
     */
    fun getSubscriptionUrl(): String {
        return getConfig().subscription_url ?: defaultConfig.subscription_url
    }

    /**
     * HWID reset cooldown (in hours) — configurable by the server.
     */
    fun getResetHwidCooldownHours(): Int {
        return getConfig().reset_hwid_cooldown_hours
    }

    /**
     * Social media links — configurable by the server.
     */
    fun getSocialLinks(): SocialLinks {
        // The final SocialLinks() makes the result non-null even if both configs lack social
        // links.
        return getConfig().social ?: defaultConfig.social ?: SocialLinks()
    }
}
