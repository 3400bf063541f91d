/*
 * Dialog button handler for the game details screen whose constructor action code picks the
 * response: start a download or request permission, re-enable the action button, cancel install
 * monitoring, uninstall the base package to reinstall or remove it, or open install-permission
 * settings. It reads and writes the activity's shared state (installJob, isInstalling, binding)
 * directly, so the activity must still be alive when the button fires.
 */
package com.brasavio.store.ui

import android.content.Intent
import android.net.Uri
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.DeviceCompatibility
import com.brasavio.store.utils.PremiumNotification

class GameDetailsDialogClickListener(private val activity: GameDetailsActivity, private val action: Int) : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                // The download only starts when storage permission is held; otherwise only the
                // permission request runs.
                if (activity.hasStoragePermission()) {
                    activity.startDownload()
                } else {
                    activity.requestStoragePermission()
                }
            }
            1 -> {
                activity.updateActionButton()
                activity.binding.btnAction.isEnabled = true
                PremiumNotification.show(activity, "Toca \"📲 INSTALAR AHORA\" para continuar", PremiumNotification.Type.INFO, "Listo")
            }
            2 -> {
                activity.requestStoragePermission()
            }
            3 -> {
                SecureLog.d("GameDetails", "❌ Usuario canceló monitoreo manualmente")
                // Cancelling the job alone leaves isInstalling set, so it is cleared before
                // updateActionButton reads the state.
                activity.installJob?.cancel()
                activity.isInstalling = false
                activity.updateActionButton()
                activity.binding.btnAction.isEnabled = true
                dialog?.dismiss()
            }
            4 -> {
                try {
                    SecureLog.d("GameDetails", "🔄 Reinstalando MOD: ${activity.game.package_name}")
                    // The uninstall target drops a trailing .mod, so package_name com.a.b.mod
                    // deletes com.a.b; names without that suffix are used unchanged.
                    val intent = Intent(Intent.ACTION_DELETE).apply { data = Uri.parse("package:${activity.game.package_name.removeSuffix(".mod")}") }
                    // This is launched for a result under the INSTALL_PERMISSION request code, so
                    // the activity's result handling for that code receives the uninstall outcome;
                    // case 5 uses plain startActivity and gets no result.
                    activity.startActivityForResult(intent, GameDetailsActivity.INSTALL_PERMISSION)
                } catch (e: Exception) {
                    SecureLog.e("GameDetails", "❌ Error al desinstalar para reinstalar: ${e.message}")
                    PremiumNotification.show(activity, e.message ?: "Error desconocido", PremiumNotification.Type.ERROR)
                }
            }
            5 -> {
                try {
                    SecureLog.d("GameDetails", "\ud83d\uddd1\ufe0f Desinstalando MOD: ${activity.game.package_name}")
                    val intent = Intent(Intent.ACTION_DELETE).apply { data = Uri.parse("package:${activity.game.package_name.removeSuffix(".mod")}") }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    SecureLog.e("GameDetails", "❌ Error al desinstalar: ${e.message}")
                    PremiumNotification.show(activity, e.message ?: "Error desconocido", PremiumNotification.Type.ERROR)
                }
            }
            else -> {
                // Any code outside 0 to 5 falls through to the install-permission settings screen.
                DeviceCompatibility.openInstallPermissionSettings(activity)
            }
        }
    }
}
