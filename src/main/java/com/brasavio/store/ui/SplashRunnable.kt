/*
 * Runnable that drives the splash screen in one of two roles chosen by type. Type 0 fades in five
 * views over 500 ms each, two of them after a 2000 ms delay, and runs a 0 to 100 ValueAnimator
 * over 1200 ms whose frames go to SplashProgressListener. Any other type moves on from the splash:
 * it stops if UpdateChecker.updateRequired is set, and otherwise opens MainActivity or
 * LoginActivity depending on the session and finishes the splash.
 */
package com.brasavio.store.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.util.Log
import android.view.animation.DecelerateInterpolator
import com.brasavio.store.utils.UpdateChecker

class SplashRunnable(val activity: SplashActivity, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                activity.binding.fadeInView.apply {
                    // Alpha is set to zero first so the view stays hidden before the animator's
                    // first frame, including the delay window of the delayed views.
                    alpha = 0f
                    (ObjectAnimator.ofFloat(
                        this,
                        "alpha",
                        0f,
                        1f
                    )).apply {
                        duration = 500
                        start()
                    }
                }

                activity.binding.loadingText.apply {
                    alpha = 0f
                    (ObjectAnimator.ofFloat(
                        this,
                        "alpha",
                        0f,
                        1f
                    )).apply {
                        duration = 500
                        start()
                    }
                }

                activity.binding.progressText.apply {
                    alpha = 0f
                    (ObjectAnimator.ofFloat(
                        this,
                        "alpha",
                        0f,
                        1f
                    )).apply {
                        duration = 500
                        start()
                    }
                }

                activity.binding.delayedFadeView.apply {
                    alpha = 0f
                    (ObjectAnimator.ofFloat(
                        this,
                        "alpha",
                        0f,
                        1f
                    )).apply {
                        duration = 500
                        // The delayed views stay transparent for 2000 ms and then fade for 500 ms,
                        // finishing at 2500 ms, well after the 1200 ms progress bar has ended.
                        startDelay = 2000
                        start()
                    }
                }

                activity.binding.secondDelayedFadeView.apply {
                    alpha = 0f
                    (ObjectAnimator.ofFloat(
                        this,
                        "alpha",
                        0f,
                        1f
                    )).apply {
                        duration = 500
                        startDelay = 2000
                        start()
                    }
                }

                ValueAnimator.ofInt(0, 100).apply {
                    duration = 1200
                    // The decelerate interpolator makes the percentage, and so the message
                    // changes, move quickly at first and slowly near 100.
                    interpolator = DecelerateInterpolator()
                    addUpdateListener(SplashProgressListener(activity))
                    start()
                }
            }
            else -> {

                // Returning here leaves the splash on screen without finishing it, so a pending
                // mandatory update blocks entry to the app.
                if (UpdateChecker.updateRequired) {
                    Log.w(
                        "SplashActivity",
                        "🔒 NAVEGACIÓN BLOQUEADA - Actualización obligatoria pendiente"
                    )
                    return
                }

                val intent =
                    if (activity.sessionManager.isLoggedIn()) {
                        Intent(
                            activity,
                            MainActivity::class.java
                        )
                    } else {
                        Intent(
                            activity,
                            LoginActivity::class.java
                        )
                    }

                activity.startActivity(intent)
                // The fade replaces the default activity transition, and it applies only because
                // it is called right after startActivity.
                activity.overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // Finishing removes the splash from the back stack, so Back does not return to it.
                activity.finish()
            }
        }
    }
}
