package com.brasavio.store.ui.fragments

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SubmitRequestListener(
    val fragment: RequestGameFragment,
    val link: String,
    val comment: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val playStoreUrl = this.link
        // An empty comment is passed on as null rather than as an empty string.
        val notes = comment.ifEmpty { null }
        // The button is disabled before launching, so repeated taps cannot start a second
        // submission. submitRequest re-enables it when the reply comes.
        fragment.binding.btnSubmit.isEnabled = false
        fragment.binding.progressBar.visibility = View.VISIBLE
        // lifecycleScope cancels the submission if the fragment's lifecycle is destroyed.
        fragment.lifecycleScope.launch {
            fragment.submitRequest(playStoreUrl, notes)
        }
    }
}
