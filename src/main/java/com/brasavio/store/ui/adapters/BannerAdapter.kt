/*
 * Shows Game items as banner cards. updateGames swaps in the whole list and triggers a full
 * rebind. Each bind fills the title, a version/category/date subtitle and an asynchronously loaded
 * cover, then sends card taps to the caller's onItemClick.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.databinding.ItemBannerBinding
import com.brasavio.store.utils.formatRelativeDate

class BannerAdapter(val onItemClick: (Game) -> Unit) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    var games: List<Game> = emptyList()

    /**
     * Replaces the list reference instead of merging it, and notifyDataSetChanged makes every
     * visible row rebind, so callers must pass the complete new list each time.
     */
    fun updateGames(newGames: List<Game>) {
        games = newGames
        notifyDataSetChanged()
    }

    inner class BannerViewHolder(val binding: ItemBannerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(ItemBannerBinding.bind(view))
    }

    override fun getItemCount(): Int = games.size

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val item = games[position]
        holder.binding.apply {
            title.text = item.name
            
            // Version and relative date/time
            val date = item.updated_at ?: item.created_at
            val relativeDate = date.formatRelativeDate()
            // An empty relative date drops the last segment: version 2.1, category Action and
            // relative date 3h give "v2.1 • Action • 3h", while an empty date gives "v2.1 •
            // Action".
            subtitle.text = "v${item.version} • ${item.category}${if (relativeDate.isNotEmpty()) " • $relativeDate" else ""}"
            
            val loader = Coil.imageLoader(ivBanner.context)
            val request = ImageRequest.Builder(ivBanner.context)
                .data(item.coverUrl)
                .target(ivBanner)
                .crossfade(true)
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .build()
            // The load runs asynchronously into ivBanner and shows placeholder_image both while
            // loading and on failure.
            loader.enqueue(request)

            // The listener captures this row's item, so a tap reports the game bound at that
            // moment even after the holder is reused.
            root.setOnClickListener { onItemClick(item) }
        }
    }
}
