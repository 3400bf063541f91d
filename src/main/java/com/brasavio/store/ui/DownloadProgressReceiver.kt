/*
 * Passes download progress broadcasts to the activity's UI thread, ignoring broadcasts for other
 * games or any that arrive while no download is active.
 */
package com.brasavio.store.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver para progreso de descarga
 */
class DownloadProgressReceiver(private val activity: GameDetailsActivity): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val gameId = intent?.getIntExtra("game_id", -1) ?: -1
        if (gameId != activity.game.id) return

        if (!activity.isDownloading) return

        // If the progress extra is missing, the value is 0.
        val progress = intent?.getIntExtra("progress", 0) ?: 0

        activity.runOnUiThread(DownloadProgressUpdater(activity, progress, 1))
    }
}
