package com.brasavio.store.ui

fun GameDetailsActivity.setGameSizeText() {
    // Fallback whenever the server size is unavailable: shows the catalog size.
    binding.tvSize.text = "${game.size_mb} MB"
}
