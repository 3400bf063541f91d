package com.brasavio.store.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.LicenseExpirationChecker

/**
 * The meaning of other depends on type: types 0 to 4 expect an AlertDialog, and any other type
 * expects a URL string. A mismatched pair throws ClassCastException, except in the URL branch,
 * where the catch below handles it.
 */
class LoginClickListener2 : View.OnClickListener {
    val type: Int
    val other: Any
    val field: LoginActivity

    constructor(other: AlertDialog, field: LoginActivity, type: Int) {
        this.type = type
        this.other = other
        this.field = field
    }

    // Used for the link branch, where other is the URL to open
    constructor(field: LoginActivity, other: Any, type: Int) {
        this.type = type
        this.field = field
        this.other = other
    }

    override fun onClick(view: View) {
        when (type) {
            0 -> {

                (other as AlertDialog).dismiss()
                // The dialog is dismissed before the subscription page opens.
                LicenseExpirationChecker.openSubscriptionPage(field)
            }
            1 -> {

                (other as AlertDialog).dismiss()
                field.goToMain()
            }
            2 -> {

                (other as AlertDialog).dismiss()
                field.goToMain()
            }
            3 -> {

                (other as AlertDialog).dismiss()
                field.goToMain()
            }
            4 -> {

                val dialog = other as AlertDialog
                // The button shrinks to 95% over 100 ms, then ButtonResetRunnable type 1 scales it
                // back to full size.
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                    .withEndAction(ButtonResetRunnable(view, 1)).start()
                LicenseExpirationChecker.openSubscriptionPage(field)
                dialog.dismiss()
            }
            else -> {

                // A URL no installed app can open lands in the catch. The user sees a short toast
                // and the message is logged.
                try {
                    field.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(other as String)
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        field,
                        "No se pudo abrir el enlace",
                        Toast.LENGTH_SHORT
                    ).show()
                    SecureLog.e("LoginActivity", "Error abriendo URL: ${e.message}")
                }
            }
        }
    }
}
