/*
 * Starts VideoPlayerActivity from a game details screen. The intent carries the video id, its type
 * and the current game's name as extras, and nothing else.
 */
package com.brasavio.store.ui

import android.content.Intent

/**
 * Abre el video del juego en VideoPlayerActivity.
 */
object VideoDialogHelper {
    fun openVideoPlayer(activity: GameDetailsActivity, videoId: String, videoType: String) {
        val intent = Intent(activity, VideoPlayerActivity::class.java).apply {
            putExtra("video_id", videoId)
            putExtra("video_type", videoType)
            putExtra("title", activity.game.name)
        }
        activity.startActivity(intent)
    }
}
