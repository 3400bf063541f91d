package com.brasavio.store.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * For type 0, keyOrUrl is copied to the clipboard. For any other type, it is passed to openLink as a
 * link.
 */
class LicenseCopyClickListener(
    private val fragment: ProfileFragment,
    private val keyOrUrl: String,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Acme Store License", keyOrUrl)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(fragment.context, "✅ Licencia copiada al portapapeles", Toast.LENGTH_SHORT).show()
            }
            else -> {
                fragment.openLink(keyOrUrl)
            }
        }
    }
}
