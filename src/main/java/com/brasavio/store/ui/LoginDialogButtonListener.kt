/*
 * Handles clicks on the login screen's dialog buttons and links, and picks the action from the
 * integer type fixed at construction. Types 0 and 4 dismiss the dialog and open the subscription
 * page through LicenseExpirationChecker. Types 1 to 3 dismiss it and call the activity's goToMain.
 * Every other type opens dialogOrUrl as a link with an ACTION_VIEW intent. All three fields are
 * read-only, so one instance stays bound to one dialog or URL and one activity.
 */
package com.brasavio.store.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.LicenseExpirationChecker

/**
 * The meaning of dialogOrUrl depends on type: types 0 to 4 expect an AlertDialog, and any other type
 * expects a URL string. A mismatched pair throws ClassCastException, except in the URL branch,
 * where the catch below handles it.
 */
class LoginDialogButtonListener : View.OnClickListener {
    val type: Int
    val dialogOrUrl: Any
    val activity: LoginActivity

    /**
     * The dialog comes first in this constructor's parameter order, and that order is what sets it
     * apart from the overload below.
     */
    constructor(dialogOrUrl: AlertDialog, activity: LoginActivity, type: Int) {
        this.type = type
        this.dialogOrUrl = dialogOrUrl
        this.activity = activity
    }

    // Used for the link branch, where dialogOrUrl is the URL to open
    constructor(activity: LoginActivity, dialogOrUrl: Any, type: Int) {
        this.type = type
        this.activity = activity
        this.dialogOrUrl = dialogOrUrl
    }

    override fun onClick(view: View) {
        when (type) {
            // Types 0 and 4 both reach the subscription page, but type 0 does so without animating
            // the button.
            0 -> {

                (dialogOrUrl as AlertDialog).dismiss()
                // The dialog is dismissed before the subscription page opens.
                LicenseExpirationChecker.openSubscriptionPage(activity)
            }
            1 -> {

                (dialogOrUrl as AlertDialog).dismiss()
                activity.goToMain()
            }
            2 -> {

                (dialogOrUrl as AlertDialog).dismiss()
                activity.goToMain()
            }
            3 -> {

                (dialogOrUrl as AlertDialog).dismiss()
                activity.goToMain()
            }
            4 -> {

                // The cast runs before the animation starts, so a value that is not a dialog fails
                // before anything on screen changes.
                val dialog = dialogOrUrl as AlertDialog
                // The button shrinks to 95% over 100 ms, then ButtonResetRunnable type 1 scales it
                // back to full size.
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                    .withEndAction(ButtonResetRunnable(view, 1)).start()
                LicenseExpirationChecker.openSubscriptionPage(activity)
                // This branch dismisses after openSubscriptionPage, which is the reverse of the
                // order used by type 0.
                dialog.dismiss()
            }
            else -> {

                // A URL no installed app can open lands in the catch. The user sees a short toast
                // and the message is logged.
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(dialogOrUrl as String)
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        activity,
                        "No se pudo abrir el enlace",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The log tag names the login screen because this listener serves that
                    // activity.
                    SecureLog.e("LoginActivity", "Error abriendo URL: ${e.message}")
                }
            }
        }
    }
}
