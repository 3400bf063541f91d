/*
 * Maps one tutorial record from JSON by Gson field names, then resolves which video ID and type to
 * use through two derived getters.
 */
package com.brasavio.store.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key is the snake_case JSON name, and isFeatured arrives as an Int, not a
 * Boolean. A record that sends only youtube_video_id still yields a usable ID through
 * actualVideoId.
 */
data class Tutorial(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String?,
    @SerializedName("video_id") val videoId: String? = null,
    @SerializedName("video_type") val videoType: String? = "youtube",
    @SerializedName("youtube_video_id") val youtubeVideoId: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String,
    @SerializedName("video_url") val videoUrl: String? = null,
    @SerializedName("duration") val duration: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("views") val views: Int,
    @SerializedName("is_featured") val isFeatured: Int,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String
) {
    // Video ID, falling back to youtubeVideoId, then to an empty string
    val actualVideoId: String
        get() = videoId ?: youtubeVideoId ?: ""
    
    // Video type, defaulting to "youtube" when none is set
    val actualVideoType: String
        get() = videoType ?: "youtube"
}
