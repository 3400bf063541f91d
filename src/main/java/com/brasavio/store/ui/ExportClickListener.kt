/*
 * Dialog click handler whose action depends on type, with field and other cast to a different
 * class in each branch. Type 0 passes a LoginActivity and a KeyData to
 * LoginActivity.generateLicense. Type 1 offers a File from GameDetailsActivity to other apps as a
 * zip and then restores the action button. Any other type reads the trimmed text of an EditText
 * and sends it through sendUpdateReport. If the arguments do not match the type, a
 * ClassCastException is thrown.
 */
package com.brasavio.store.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.data.api.KeyData
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.PremiumNotification
import java.io.File
import kotlinx.coroutines.launch

class ExportClickListener(
    val field: KeyEvent.Callback,
    val other: Any,
    val type: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {

                LoginActivity.generateLicense(field as LoginActivity, other as KeyData)
            }
            1 -> {

                val activity = field as GameDetailsActivity
                val file = other as File
                try {
                    // The authority must match a FileProvider declared as packageName plus
                    // .fileprovider, and the file must sit under its configured paths; otherwise
                    // getUriForFile throws and the catch shows the error notification.
                    val fileUri = FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".fileprovider",
                        file
                    )
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(fileUri, "application/zip")
                        // The read grant lets the chosen app open the content URI without needing
                        // storage permissions of its own.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    activity.startActivity(
                        Intent.createChooser(
                            intent,
                            "Abrir con ZArchiver, MT Manager u otra app"
                        )
                    )

                    PremiumNotification.show(
                        activity,
                        "Extrae el archivo y mueve el APK + OBB a la ubicación del juego",
                        PremiumNotification.Type.INFO,
                        "Ubicación: Download/BrasaVio/"
                    )
                } catch (e: Exception) {
                    SecureLog.e("GameDetails", "Error abriendo XAPK: ${e.message}")
                    PremiumNotification.show(
                        activity,
                        "No se pudo abrir. Usa \"Instalar con Cuban Mod Store\"",
                        PremiumNotification.Type.ERROR,
                        "Error"
                    )
                }
                // This runs after both success and failure, so the action button is always
                // re-enabled once the dialog is answered.
                activity.updateActionButton()
                activity.binding.btnAction.isEnabled = true
            }
            else -> {

                val comentario =
                    (field as EditText).text.toString().trim()
                (other as GameDetailsActivity).lifecycleScope.launch {

                    // This runs in the activity's lifecycleScope, so it is cancelled if the
                    // activity is destroyed; an empty string left after trimming is passed on
                    // unchanged.
                    other.sendUpdateReport(
                        comentario
                    )
                }
            }
        }
    }
}
