/*
 * Passes a finished-download broadcast to the owning GameDetailsActivity with its success flag,
 * error message and XAPK flag, but only when the broadcast is for the game the activity shows.
 */
package com.brasavio.store.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * BroadcastReceiver para descargas completadas
 */
class DownloadCompleteReceiver(private val activity: GameDetailsActivity): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A missing intent or a missing extra gives -1, so the broadcast is dropped unless the
        // activity's game id is also -1.
        val gameId = intent?.getIntExtra("game_id", -1) ?: -1
        if (gameId != activity.game.id) return

        val success = intent?.getBooleanExtra("success", false) ?: false
        val error = intent?.getStringExtra("error_message")
        val isXapk = intent?.getBooleanExtra("is_xapk", false) ?: false

        activity.onDownloadFinished(error, success, isXapk)
    }
}
