/*
 * Handles a view click by switching on the action code: it closes a dialog, checks a game request
 * form and asks for confirmation, or opens the main activity through DownloadOverlayManager. For
 * action 1 the link and comment are trimmed and read from the fragment's binding. Only a link that
 * passes both checks reaches a confirmation dialog, whose Enviar button hands both values to
 * SubmitRequestListener.
 */
package com.brasavio.store.ui.fragments

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.utils.DownloadOverlayManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The type of target depends on action: AlertDialog for 0, RequestGameFragment for 1, Context for
 * 2; other actions do nothing. A mismatch throws ClassCastException.
 */
class DialogActionListener(
    val action: Int,
    val target: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> (target as AlertDialog).dismiss()
            1 -> {
                val fragment = target as RequestGameFragment
                val link = fragment.binding.etPlayStoreLink.text.toString().trim()
                val comment = fragment.binding.etComment.text.toString().trim()
                if (link.isEmpty()) {
                    // An empty link only sets the field error, and no toast or dialog appears.
                    fragment.binding.etPlayStoreLink.error = "Debes ingresar un enlace de Play Store"
                } else if (!link.contains("play.google.com/store/apps/details") && !link.contains("market://details")) {
                    // The link check is a plain substring test, so any text that contains either
                    // pattern passes, including a URL with extra query parameters.
                    fragment.binding.etPlayStoreLink.error = "Enlace de Play Store inválido"
                    Toast.makeText(fragment.requireContext(), "Por favor ingresa un enlace válido de Google Play Store", Toast.LENGTH_LONG).show()
                } else {
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("📤 Confirmar Solicitud")
                    builder.setMessage("¿Deseas solicitar este juego?\n\n$link")
                    builder.setPositiveButton("Enviar", SubmitRequestListener(fragment, link, comment))
                    // Cancelar has a null listener, so the dialog just closes and nothing is
                    // submitted.
                    builder.setNegativeButton("Cancelar", null)
                    builder.show()
                }
            }
            2 -> DownloadOverlayManager.openMainActivity(target as Context, v)
        }
    }
}
