/*
 * Closes the given dialog when a view is tapped; every type value, 0 or any other, leads to the
 * same dismiss call.
 */
package com.brasavio.store.ui.fragments

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(
    private val dialog: Dialog,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
