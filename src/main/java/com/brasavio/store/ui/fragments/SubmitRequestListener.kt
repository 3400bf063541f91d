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
        val view = this.fragment
        val playStoreUrl = this.link
        val comment = this.comment
        // An empty comment is passed on as null rather than as an empty string.
        val notes = comment.ifEmpty { null }
        // The button is disabled before launching, so repeated taps cannot start a second
        // submission. submitRequest re-enables it when the reply comes.
        view.binding.btnSubmit.isEnabled = false
        view.binding.progressBar.visibility = View.VISIBLE
        // lifecycleScope cancels the submission if the fragment's lifecycle is destroyed.
        view.lifecycleScope.launch {
            view.submitRequest(playStoreUrl, notes)
        }
    }
}
