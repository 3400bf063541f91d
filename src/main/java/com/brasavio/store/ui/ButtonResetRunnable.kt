/*
 * Runnable that animates the given view back to scale 1.0 over 100 ms; every type value runs the
 * same animation.
 */
package com.brasavio.store.ui

import android.view.View

class ButtonResetRunnable(val view: View, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {

                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
            }
            else -> {

                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
            }
        }
    }
}
