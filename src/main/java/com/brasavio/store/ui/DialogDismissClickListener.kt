package com.brasavio.store.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Type 0 expects an AlertDialog, 1 a ScreenshotsActivity, and anything else a VideoPlayerActivity.
 * Another target type throws ClassCastException.
 */
class DialogDismissClickListener(val type: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {

                (target as AlertDialog).dismiss()
            }
            1 -> {

                (target as ScreenshotsActivity).finish()
            }
            else -> {

                (target as VideoPlayerActivity).finish()
            }
        }
    }
}
