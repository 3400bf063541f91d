/*
 * Runnable that relabels the details screen's action button with a percentage: action 0 shows
 * processing stages, and any other value shows downloading.
 */
package com.brasavio.store.ui

class DownloadProgressUpdater(private val activity: GameDetailsActivity, private val progress: Int, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.binding.btnAction.text = when {
                    // Branches are tested top-down: 65 shows extracting, 85 installing, 95
                    // finishing, and 100 or more processed.
                    progress < 70 -> "🔓 Extrayendo... $progress%"
                    progress < 90 -> "📲 Instalando... $progress%"
                    progress < 100 -> "🔧 Finalizando... $progress%"
                    else -> "✅ Procesado"
                }
            }
            else -> {
                activity.binding.btnAction.text = "\u2b07\ufe0f Descargando $progress%"
            }
        }
    }
}
