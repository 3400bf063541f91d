package com.brasavio.store.ui

internal fun GameDetailsActivity.setGameSizeText() {
    // Shows game.size_mb unformatted with an "MB" suffix.
    binding.tvSize.text = "${game.size_mb} MB"
}
