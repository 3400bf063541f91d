/*
 * Turns a tap into one action on the picker sheet, chosen by the integer it was built with, and
 * restyles the two chips so the highlighted one matches the media being loaded.
 */
package com.brasavio.store.ui.dialogs

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// action: 0 cierra la hoja, 1 muestra imágenes, cualquier otro valor muestra vídeos
class MediaPickerClickListener(
    val sheet: MediaPickerBottomSheet,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> sheet.dismiss()
            1 -> {
                sheet.apply {
                    updateChipStyles(activeChip = chipImages, inactiveChip = chipVideos)
                    loadImages()
                }
            }
            else -> {
                sheet.apply {
                    updateChipStyles(activeChip = chipVideos, inactiveChip = chipImages)
                    // The spinner is shown and the grid hidden on the calling thread before the
                    // load begins, and loadVideos then runs in a new IO-dispatcher scope that no
                    // lifecycle cancels.
                    progressBar.visibility = View.VISIBLE
                    rvMediaGrid.visibility = View.GONE
                    CoroutineScope(Dispatchers.IO).launch { loadVideos() }
                }
            }
        }
    }
}
