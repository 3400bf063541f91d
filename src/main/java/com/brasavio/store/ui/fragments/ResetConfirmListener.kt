/*
 * On confirmation, calls ProfileFragment.performDeviceReset with the given prefs: action 0 targets
 * "store", any other value "freefire". The pressed button is ignored.
 */
package com.brasavio.store.ui.fragments

import android.content.DialogInterface
import android.content.SharedPreferences

class ResetConfirmListener(
    val fragment: ProfileFragment,
    val prefs: SharedPreferences,
    val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> fragment.performDeviceReset(prefs, "store")
            else -> fragment.performDeviceReset(prefs, "freefire")
        }
    }
}
