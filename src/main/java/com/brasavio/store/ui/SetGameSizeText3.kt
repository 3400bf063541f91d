package com.brasavio.store.ui

internal fun GameDetailsActivity.setGameSizeText3() {
    // Same output as setGameSizeText: game.size_mb followed by "MB".
    binding.tvSize.text = "${game.size_mb} MB"
}
