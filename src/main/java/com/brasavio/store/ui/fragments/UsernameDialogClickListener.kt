/*
 * Handles a dialog button press in one of two modes fixed by type, casting its two Any arguments
 * to match. For type 0 they are the username EditText and the ChatFragment. For any other type
 * they are a Context and a URL string, which are passed to
 * LicenseExpirationChecker.onCopyUrlClick. A mismatched pairing fails with ClassCastException when
 * the button is pressed.
 */
package com.brasavio.store.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.utils.LicenseExpirationChecker
import kotlinx.coroutines.launch

class UsernameDialogClickListener(
    private val type: Int,
    private val viewOrContext: Any,
    private val fragmentOrText: Any
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                val editText = viewOrContext as EditText
                val fragment = fragmentOrText as ChatFragment
                val username = editText.text.toString().trim()
                // The check uses the trimmed text. For example, "  ab " trims to "ab", which is
                // only 2 characters, so it is rejected and the dialog is shown again after the
                // toast.
                if (username.isNotEmpty() && username.length >= 3) {
                    fragment.binding.progressLoading.visibility = View.VISIBLE
                    // The loading indicator appears first, then saveUsername runs inside a
                    // coroutine in the fragment's lifecycleScope.
                    fragment.lifecycleScope.launch { fragment.saveUsername(username) }
                } else {
                    Toast.makeText(
                        fragment.requireContext(),
                        "El nombre debe tener al menos 3 caracteres",
                        Toast.LENGTH_SHORT
                    ).show()
                    fragment.showUsernameDialog()
                }
            }
            else -> {
                val context = viewOrContext as Context
                val url = fragmentOrText as String
                LicenseExpirationChecker.onCopyUrlClick(context, url, dialog, which)
            }
        }
    }
}
