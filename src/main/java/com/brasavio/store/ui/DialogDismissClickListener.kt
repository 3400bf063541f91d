package com.brasavio.store.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Type 0 expects an AlertDialog, 1 a ScreenshotsActivity, and anything else a VideoPlayerActivity.
 * Another field type throws ClassCastException.
 */
class DialogDismissClickListener(val type: Int, val field: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {

                (field as AlertDialog).dismiss()
            }
            1 -> {

                (field as ScreenshotsActivity).finish()
            }
            else -> {

                (field as VideoPlayerActivity).finish()
            }
        }
    }
}
