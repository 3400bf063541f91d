/*
 * Routes a dialog button press by the integer kind. Kinds 0 and 1 pass the target activity, the
 * dialog and the button index on to LicenseExpirationChecker. Any other kind treats the target as
 * a profile screen and logs the user out.
 */
package com.brasavio.store.utils

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.ui.fragments.ProfileFragment

class DialogClickHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> LicenseExpirationChecker.onRenewClick(target as android.app.Activity, dialog, which)
            1 -> LicenseExpirationChecker.onGoToStoreClick(target as android.app.Activity, dialog, which)
            else -> {
                // Every kind other than 0 or 1 casts target to ProfileFragment, so a different
                // target throws ClassCastException when the button is pressed.
                val fragment = target as ProfileFragment
                fragment.sessionManager.logout()
                Toast.makeText(fragment.context, "Sesión cerrada", Toast.LENGTH_SHORT).show()
                val intent = Intent(fragment.requireContext(), LoginActivity::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // on the login screen does not return to the logged-out profile.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                fragment.startActivity(intent)
            }
        }
    }
}
