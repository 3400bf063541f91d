/*
 * Holds one game listing in the store: its details, download and store links, media and feature
 * flags. Constructor defaults fill in optional fields, such as category "APK MOD" and rating 4.5.
 */
package com.brasavio.store.data.api

data class Game(
    val id: Int,
    val name: String,
    val package_name: String,
    val description: String,
    val category: String = "APK MOD",
    val rating: Float = 4.5f,
    val downloads: Int = 0,
    val size_mb: Int,
    val version: String,
    val cover_image: String,
    val screenshot1: String? = null,
    val screenshot2: String? = null,
    val screenshot3: String? = null,
    val screenshots: List<String> = emptyList(),
    val apk_url: String,
    val play_store_url: String? = null,
    val youtube_video_id: String? = null,
    val video_type: String? = "youtube",
    val thumbnail_url: String? = null,
    val features: List<String> = emptyList(),
    val is_featured: Boolean = false,
    val is_popular: Boolean = false,
    val is_new: Boolean = false,
    val mod_source: String = "lib",
    val created_at: String? = null,
    val updated_at: String? = null
) {
    // Aliases of cover_image
    val iconUrl: String get() = cover_image
    /**
     * Neither alias has a backing field, so both are left out of the generated equals, hashCode,
     * toString and copy.
     */
    val coverUrl: String get() = cover_image
}
