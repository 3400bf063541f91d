/*
 * Runs one deferred UI action chosen by mode, casting host to the screen that action needs and
 * payload to its value. Mode 0 starts the installed app whose package name is the payload. Mode 1
 * puts the login screen into its loading state and starts the login in a coroutine. Any other mode
 * starts three endlessly repeating animations with random ranges on the payload view. Nothing here
 * delays itself, so the timing depends on where the runnable is posted, and a mode that does not
 * match the host or payload types fails with a ClassCastException.
 */
package com.brasavio.store.ui

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.security.SecureLog
import kotlin.random.Random
import kotlinx.coroutines.launch

// Delayed action for several screens; mode selects the screen and payload type
class DeferredActionRunnable(
    private val host: BaseActivity,
    private val payload: Any,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> { // GameDetails: auto-launch game
                val activity = host as GameDetailsActivity
                val pkg = payload as String
                try {
                    // The package manager returns null when the package is not installed or has no
                    // launchable activity, and that case is logged rather than thrown.
                    val launchIntent = activity.packageManager.getLaunchIntentForPackage(pkg)
                    if (launchIntent != null) {
                        // NEW_TASK opens the launched app in its own task instead of on top of
                        // this app's back stack.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(launchIntent)
                        SecureLog.d("GameDetails", "🚀 Juego auto-lanzado: $pkg")
                    } else {
                        SecureLog.e("GameDetails", "❌ No se pudo obtener intent para: $pkg")
                    }
                } catch (e: Exception) {
                    SecureLog.e("GameDetails", "❌ Error al auto-lanzar juego: ${e.message}")
                }
            }
            1 -> { // Login: show loading state and start login
                val activity = host as LoginActivity
                val username = payload as String
                // The loading state is set right away, before the coroutine runs; lifecycleScope
                // cancels the login if the activity is destroyed.
                activity.setLoadingState()
                activity.lifecycleScope.launch {
                    activity.performLogin(username)
                }
            }
            else -> { // Splash particle
                val particle = payload as View
                val rng = Random
                // vr lies in 0 to 200 and is shifted by -100, so the vertical peak is -100 to 100
                // px; for example 0.25 gives -50.
                val vr = rng.nextFloat() * 200f
                val hr = rng.nextFloat() * 100f
                ObjectAnimator.ofFloat(particle, "translationY", 0f, vr - 100f, 0f).apply {
                    duration = 3000 + rng.nextLong(2000); repeatCount = ObjectAnimator.INFINITE
                    interpolator = AccelerateDecelerateInterpolator(); start()
                }
                ObjectAnimator.ofFloat(particle, "translationX", 0f, hr - 50f, 0f).apply {
                    duration = 2500 + rng.nextLong(2000); repeatCount = ObjectAnimator.INFINITE
                    interpolator = AccelerateDecelerateInterpolator(); start()
                }
                ObjectAnimator.ofFloat(particle, "alpha", 0.3f, 1f, 0.3f).apply {
                    duration = 2000 + rng.nextLong(1000); repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator(); start()
                }
            }
        }
    }
}
