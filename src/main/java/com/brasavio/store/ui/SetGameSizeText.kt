package com.brasavio.store.ui

internal fun GameDetailsActivity.setGameSizeText() {
    // Fallback whenever the server size is unavailable: shows the catalog size, game.size_mb
    // unformatted with an "MB" suffix.
    binding.tvSize.text = "${game.size_mb} MB"
}
