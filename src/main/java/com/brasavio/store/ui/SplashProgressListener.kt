/*
 * Update listener for the splash progress animator. On each frame it writes the integer percentage
 * to progressText, sets the width percent of progressFill to that fraction, and picks a loading
 * message based on progress.
 */
package com.brasavio.store.ui

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

class SplashProgressListener(val activity: SplashActivity) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {

        val progress =
            animation.animatedValue as Int

        activity.binding.progressText.text = "$progress%"

        val params = (activity.binding.progressFill
            .layoutParams) as ConstraintLayout.LayoutParams

        // A progress of 50 becomes 0.5, which fills half of the constrained width.
        params.matchConstraintPercentWidth = progress / 100f
        // Assigning layoutParams again triggers a relayout, so the new width takes effect.
        activity.binding.progressFill.layoutParams = params

        // One loading message per 12.5% of progress, capped at the last message
        val messageIndex = (progress / 12.5f).toInt()
        val max = activity.loadingMessages.size - 1
        // At progress 100 the raw index is 8, which is clamped to max.
        val finalIndex = if (messageIndex > max) max else messageIndex

        activity.binding.loadingText.text =
            activity.loadingMessages[finalIndex]
    }
}
