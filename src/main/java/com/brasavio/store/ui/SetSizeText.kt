package com.brasavio.store.ui

internal fun GameDetailsActivity.setSizeText(sizeMb: String) {
    // Shows the value as given plus the unit, e.g. "120" becomes "120 MB".
    binding.tvSize.text = "$sizeMb MB"
}
