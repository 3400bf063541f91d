/*
 * Displays games as small cards, each with a shortened title, its version, its category, a
 * relative date and an icon, and reports taps through the onClick callback. The list lives in the
 * public games property. updateGames replaces it and calls notifyDataSetChanged, so every visible
 * row is rebound. Assigning games directly skips that notification.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.databinding.ItemAppSmallBinding
import com.brasavio.store.utils.formatRelativeDate

/**
 * Adaptador pequeño para juegos
 */
class GameSmallAdapter(
    val onClick: (Game) -> Unit,
) : RecyclerView.Adapter<GameSmallAdapter.GameSmallViewHolder>() {

    var games: List<Game> = emptyList()

    override fun getItemCount() = games.size

    fun updateGames(newGames: List<Game>) {
        // The new list is stored by reference, so later changes made by the caller to that same
        // list change what the adapter reads.
        games = newGames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = GameSmallViewHolder(
        ItemAppSmallBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
    )

    override fun onBindViewHolder(holder: GameSmallViewHolder, position: Int) {
        val game = games[position]

        // Names over 12 characters are cut to 9 characters plus three dots, giving 12 in total.
        // For example, a 15-character name shows its first 9 characters and "...". A name of
        // exactly 12 is kept whole.
        val gameName = if (game.name.length > 12) {
            "${game.name.take(9)}..."
        } else {
            game.name
        }

        holder.binding.apply {
            // Contenido de texto
            title.text = gameName
            rating.text = "v${game.version}" 
            subtitle.text = game.category
            
            // Mostrar fecha relativa
            val dateText = formatRelativeDate(game.updated_at ?: game.created_at)
            
            // updated_at is used when present, and created_at only when it is null. An empty
            // formatted result hides the field, so a recycled row does not keep the previous
            // game's date.
            if (dateText.isNotEmpty()) {
                downloads.text = dateText
                downloads.visibility = android.view.View.VISIBLE
            } else {
                downloads.visibility = android.view.View.GONE
            }

            // Carga del ícono usando Coil
            ivAppIcon.load(game.iconUrl) {
                crossfade(true)
                // The same drawable serves both as the placeholder while loading and as the image
                // on error.
                placeholder(R.drawable.progress_horizontal)
                error(R.drawable.progress_horizontal)
            }

            // Listener de clic
            root.setOnClickListener {
                // A new listener is set on every bind, so the captured game is always the one this
                // holder currently shows.
                android.util.Log.d("GameSmallAdapter", "\uD83C\uDFAF Clic en juego pequeño: ${game.name}")
                onClick(game)
            }
        }
    }

    inner class GameSmallViewHolder(val binding: ItemAppSmallBinding) :
        RecyclerView.ViewHolder(binding.root)
}
