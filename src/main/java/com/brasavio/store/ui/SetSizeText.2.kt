package com.brasavio.store.ui

// Función helper para mostrar tamaño
fun GameDetailsActivity.setSizeText(sizeMB: String?) {
    // Expects an already formatted number; only the unit is appended here.
    binding.tvSize.text = "$sizeMB MB"
}
