/*
 * Dialog button handler for LoginActivity chosen by type. Types 0 and 1 both reset the login
 * buttons, 2 goes to main, 3 finishes the activity, and any other value launches performRecovery
 * in the lifecycle scope.
 */
package com.brasavio.store.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class LoginDialogClickListener(val activity: LoginActivity, val type: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {

                LoginActivity.resetLoginButtons(activity)
            }
            1 -> {

                LoginActivity.resetLoginButtons(activity)
            }
            2 -> {

                activity.goToMain()
            }
            3 -> {

                activity.finish()
            }
            else -> {

                activity.lifecycleScope.launch {
                    activity.performRecovery()
                }
            }
        }
    }
}
