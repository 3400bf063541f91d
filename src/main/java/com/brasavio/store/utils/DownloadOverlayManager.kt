/*
 * Keeps process-wide state for a floating download badge drawn over other apps. The overlay is
 * visible only while a download is active and the app is in the background, and it is removed as
 * soon as either condition ends. setDownloadInfo and clearDownloadInfo control the first
 * condition, and setAppInForeground controls the second. binding and windowManager stay paired:
 * both are set only after addView succeeds, and both are cleared together.
 */
package com.brasavio.store.utils

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.brasavio.store.databinding.OverlayDownloadFloatingBinding
import com.brasavio.store.security.SecureLog
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.ui.fragments.DialogActionListener

/**
 * Floating overlay shown while a download runs and the app is in the background. Keeps only the
 * application context.
 */
object DownloadOverlayManager {

    private const val TAG = "DownloadOverlay"

    /**
     * Starts false, so a download that begins before any foreground report is treated as running
     * in the background.
     */
    private var isAppInForeground = false
    private var appContext: Context? = null
    private var gameId: Int = 0
    private var coverImage: String? = null
    private var downloadActive = false
    private var windowManager: WindowManager? = null
    private var binding: OverlayDownloadFloatingBinding? = null

    fun setAppInForeground(foreground: Boolean) {
        isAppInForeground = foreground
        // Returning to the foreground always removes the overlay. Going to the background only
        // tries to show it, subject to the checks in showOverlayIfNeeded.
        if (foreground) hideOverlay() else showOverlayIfNeeded()
    }

    fun setDownloadInfo(context: Context, gameId: Int, coverImage: String?) {
        appContext = context.applicationContext
        this.gameId = gameId
        this.coverImage = coverImage
        // The flag lets a later move to the background show the overlay even when the app is in
        // the foreground right now.
        downloadActive = true
        if (!isAppInForeground) showOverlayIfNeeded()
    }

    fun clearDownloadInfo(context: Context) {
        // The context is refreshed even when clearing, so a later show has a context to use.
        appContext = context.applicationContext
        downloadActive = false
        gameId = 0
        coverImage = null
        hideOverlay()
    }

    fun openMainActivity(context: Context, view: View) {
        hideOverlay()
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP with SINGLE_TOP
            // brings an existing MainActivity to the top instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        context.startActivity(intent)
    }

    private fun showOverlayIfNeeded() {
        val ctx = appContext ?: return
        // A non-null binding means the overlay is already on screen, so repeated calls add it at
        // most once.
        if (!downloadActive || binding != null) return
        // Without the overlay permission addView would fail.
        if (!Settings.canDrawOverlays(ctx)) return
        val manager = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return

        val overlay = OverlayDownloadFloatingBinding.inflate(LayoutInflater.from(ctx))
        // WRAP_CONTENT sizes the window to its layout. FLAG_NOT_FOCUSABLE sends key input to
        // whatever is underneath.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With END gravity, x is measured from the right edge, so the badge sits 24 px from
            // the right and 240 px from the top.
            gravity = Gravity.TOP or Gravity.END
            x = 24
            y = 240
        }
        overlay.root.setOnClickListener(DialogActionListener(2, ctx))
        try {
            manager.addView(overlay.root, layoutParams)
            // State is recorded only after addView succeeds. A failure leaves binding null, so the
            // next call tries again.
            windowManager = manager
            binding = overlay
        } catch (e: Exception) {
            SecureLog.e(TAG, "Error al mostrar overlay: ${e.message}")
        }
    }

    private fun hideOverlay() {
        val overlay = binding ?: return
        try {
            windowManager?.removeView(overlay.root)
        } catch (_: Exception) {
            // La vista puede haber sido removida ya
        }
        // Both references are cleared even when removeView threw, so after this call the object
        // treats the overlay as gone.
        binding = null
        windowManager = null
    }
}
