/*
 * Handles taps on the chat screen's controls, with the action chosen by type. Type 0 sends the
 * typed text or the selected image. Type 1 opens the media picker once the read permissions are
 * granted. Any other value discards the selected image and hides its preview. The listener reads
 * and writes state held on ChatFragment, such as binding, selectedBitmap and username, and leaves
 * the real work to that fragment's sendMessage, permissionLauncher and showMediaPicker.
 */
package com.brasavio.store.ui.fragments

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat

class ChatClickListener(
    private val fragment: ChatFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val message = fragment.binding.etMessage.text.toString().trim()
                // Text made only of spaces trims to empty, so with no image selected the tap does
                // nothing and shows no toast.
                if (message.isNotEmpty() || fragment.selectedBitmap != null) {
                    if (fragment.username.isNullOrEmpty()) {
                        Toast.makeText(
                            fragment.requireContext(),
                            "Debes configurar tu username primero",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // btnSend is disabled before sending, so repeated taps do not send the same
                        // message again.
                        fragment.binding.btnSend.isEnabled = false
                        fragment.sendMessage()
                    }
                }
            }
            1 -> {
                // From Android 13 (TIRAMISU), storage reads are split into per-media permissions
                // for images and video. Older versions use the single external-storage read
                // permission.
                val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_VIDEO
                    )
                } else {
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                // If even one permission is missing, the whole array is requested again, and the
                // launcher's callback decides what happens next.
                val needsPermission = permissions.any { permission ->
                    ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED
                }

                if (needsPermission) {
                    fragment.permissionLauncher.launch(permissions)
                } else {
                    fragment.showMediaPicker()
                }
            }
            else -> {
                fragment.selectedBitmap = null
                fragment.binding.imagePreviewContainer.visibility = View.GONE
            }
        }
    }
}
