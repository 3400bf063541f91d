package com.brasavio.store.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Types 0 and 1 reset the login buttons, 2 goes to main, and 3 finishes the activity. Any other
 * type launches recovery in lifecycleScope, which stops with the activity.
 */
class LoginDialogClickListener(val field: LoginActivity, val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {

                LoginActivity.resetLoginButtons(field)
            }
            1 -> {

                LoginActivity.resetLoginButtons(field)
            }
            2 -> {

                (field).goToMain()
            }
            3 -> {

                (field).finish()
            }
            else -> {

                (field).lifecycleScope.launch {
                    field.performRecovery()
                }
            }
        }
    }
}
