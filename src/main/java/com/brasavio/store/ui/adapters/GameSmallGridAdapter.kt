/*
 * Shows the same small game card as a grid cell, but works on a MutableList handed in at
 * construction. updateGames clears that list, copies the new games into it and triggers a full
 * rebind, so any other holder of the same list object sees its content replaced. Each cell shows a
 * shortened name, the version, the category, a relative date and an icon, and a tap passes that
 * cell's game to onClick.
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

class GameSmallGridAdapter(
    private val games: MutableList<Game>,
    val onClick: (Game) -> Unit,
) : RecyclerView.Adapter<GameSmallGridAdapter.GameSmallViewHolder>() {

    override fun getItemCount() = games.size

    fun updateGames(newGames: MutableList<Game>) {
        // The list is emptied and refilled in place rather than swapped, so the adapter keeps the
        // same list object it was built with.
        games.clear()
        games.addAll(newGames)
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

        // Longer names become 9 characters plus "..." (12 in total). For example, a 20-character
        // name shows only its first 9 characters. Names of 12 characters or fewer are shown as
        // they are.
        val gameName = if (game.name.length > 12) {
            "${game.name.take(9)}..."
        } else {
            game.name
        }

        holder.binding.apply {
            // Etiqueta principal - Nombre del juego
            title.text = gameName

            // Etiqueta secundaria - Mostrar versión en lugar de rating
            rating.text = "v" + game.version

            // Subtítulo - Categoría
            subtitle.text = game.category

            // Mostrar fecha de última actualización o fecha de creación
            val dateText = formatRelativeDate(game.updated_at ?: game.created_at)
            
            // The date comes from updated_at, or from created_at when updated_at is null. An empty
            // result hides the field instead of leaving stale text in a reused cell.
            if (dateText.isNotEmpty()) {
                downloads.text = dateText
                downloads.visibility = android.view.View.VISIBLE
            } else {
                downloads.visibility = android.view.View.GONE
            }

            // Carga del ícono usando Coil
            ivAppIcon.load(game.iconUrl) {
                crossfade(true)
                // The loading drawable is reused as the error image, so a failed icon looks the
                // same as one still loading.
                placeholder(R.drawable.progress_horizontal)
                error(R.drawable.progress_horizontal)
            }

            // Listener de clic
            root.setOnClickListener { onClick(game) }
        }
    }

    inner class GameSmallViewHolder(val binding: ItemAppSmallBinding) :
        RecyclerView.ViewHolder(binding.root)
}
