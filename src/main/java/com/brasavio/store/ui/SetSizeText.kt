package com.brasavio.store.ui

// Función helper para mostrar tamaño
internal fun GameDetailsActivity.setSizeText(sizeMb: String) {
    // Expects an already formatted number; only the unit is appended here, e.g. "120" becomes
    // "120 MB".
    binding.tvSize.text = "$sizeMb MB"
}
