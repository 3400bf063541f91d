/*
 * Turns a list of Game objects into card rows. Each bind fills in the text, loads the cover with
 * Coil and wires the favourite star through FavoriteManager. It also starts a background lookup
 * that replaces the size placeholder with the APK's Content-Length, or with the catalogue size_mb
 * when that fails. Taps on the card and on the install button both end in onItemClick. Each holder
 * keeps its running lookup in sizeJob so that a rebind can cancel it.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.databinding.ItemGameCardBinding
import com.brasavio.store.utils.FavoriteManager
import com.brasavio.store.utils.encodeUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameAdapter(
    private val games: ArrayList<Game>,
    private val onItemClick: (Game) -> Unit
) : RecyclerView.Adapter<GameAdapter.GameViewHolder>() {

    inner class GameViewHolder(val binding: ItemGameCardBinding) : RecyclerView.ViewHolder(binding.root) {
        /** The size lookup of the game this holder shows; a rebind cancels the earlier one. */
        var sizeJob: Job? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val binding = ItemGameCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return GameViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = games[position]

        holder.binding.apply {
            gameTitle.text = game.name
            gameDevelopers.text = game.category
            gameRating.text = "⭐ ${game.rating}"
            // This placeholder stays until the size lookup below writes either the server size or
            // the catalogue size.
            gameSize.text = "Calculando..."

            Coil.imageLoader(ivGameCover.context).enqueue(
                ImageRequest.Builder(ivGameCover.context)
                    .data(game.cover_image.encodeUrl())
                    .target(ivGameCover)
                    .crossfade(true)
                    .placeholder(R.drawable.ic_games)
                    .error(R.drawable.ic_games)
                    .build()
            )

            featuredBadge.visibility = if (game.is_featured) View.VISIBLE else View.GONE

            // The star is read from stored favourites at bind time. On click it is redrawn from
            // the value toggleFavorite returns, not by flipping the current icon.
            val isFav = FavoriteManager.isFavorite(root.context, game.id)
            btnFavorite.setImageResource(if (isFav) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
            btnFavorite.setOnClickListener {
                val isNowFav = FavoriteManager.toggleFavorite(btnFavorite.context, game)
                btnFavorite.setImageResource(if (isNowFav) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
            }

            // holder.itemView is binding.root, so this fires the root listener set below and
            // reaches onItemClick with the same game.
            btnInstall.setOnClickListener { holder.itemView.performClick() }

            // Ask the server for the real APK size; fall back to the catalogue size
            holder.sizeJob?.cancel()
            // Each bind uses a new scope tied to no lifecycle, so the only thing that stops an
            // earlier lookup is the cancel on the next bind of this holder.
            holder.sizeJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val resp = RetrofitClient.apiService.getApkInfo(game.apk_url)
                    if (resp.isSuccessful) {
                        // A missing or non-numeric header gives null, and a zero length also falls
                        // through, so both show the catalogue size.
                        val apkSize = resp.headers()["Content-Length"]?.toLongOrNull()
                        if (apkSize != null && apkSize > 0) {
                            // For 52428800 bytes this gives 52428800 / 1024 / 1024 = 50.0, which
                            // "%.0f" prints as "50". A size of 1.6 MB rounds to "2".
                            val sizeMB = apkSize / 1024.0 / 1024.0
                            val formatted = String.format("%.0f", sizeMB)
                            // The request runs on Dispatchers.IO, so every write to the view is
                            // moved back to the main thread.
                            withContext(Dispatchers.Main) {
                                gameSize.text = "$formatted MB • 64-bit"
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                gameSize.text = "${game.size_mb} MB • 64-bit"
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            gameSize.text = "${game.size_mb} MB • 64-bit"
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        gameSize.text = "${game.size_mb} MB • 64-bit"
                    }
                }
            }

            root.setOnClickListener { onItemClick(game) }
        }
    }

    /**
     * The size is read from the passed list on every call, so it reflects later changes made
     * through that same reference.
     */
    override fun getItemCount() = games.size
}
