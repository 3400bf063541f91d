/*
 * Handles taps on a game card in one of two modes. Mode 0 flips the game's favorite state through
 * FavoriteManager and swaps the star icon to match. Every other mode serializes the game to JSON
 * and opens the details screen.
 */
package com.brasavio.store.ui.adapters

import android.content.Intent
import android.view.View
import com.brasavio.store.data.api.Game
import com.brasavio.store.databinding.ItemGameCardBinding
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.utils.FavoriteManager
import com.google.gson.Gson

/**
 * action 0 toggles the favorite state; any other value opens the details screen.
 */
class GameCardClickListener(
    private val binding: ItemGameCardBinding,
    private val game: Game,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // The stored state is read at click time, not cached, so the toggle always acts on
                // what FavoriteManager holds now.
                val isFav = FavoriteManager.isFavorite(binding.root.context, game.id)

                if (isFav) {
                    FavoriteManager.removeFavorite(binding.root.context, game.id)
                    binding.btnFavorite.setImageResource(android.R.drawable.star_big_off)
                } else {
                    FavoriteManager.addFavorite(binding.root.context, game)
                    binding.btnFavorite.setImageResource(android.R.drawable.star_big_on)
                }
            }
            else -> {
                val intent = Intent(binding.root.context, GameDetailsActivity::class.java).apply {
                    // The game is passed as a Gson JSON string under "extra_game", so a reader of
                    // this key gets text, not a parcelable object.
                    putExtra(
                        "extra_game",
                        Gson().toJson(game)
                    )
                }
                binding.root.context.startActivity(intent)
            }
        }
    }
}
