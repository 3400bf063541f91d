/*
 * Shows tutorials as cards, each with a title, a featured tag, a compact view count and a
 * thumbnail loaded through Coil. Tapping a card passes that tutorial to the onItemClick callback
 * supplied by the caller.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.brasavio.store.R
import com.brasavio.store.data.api.Tutorial
import com.brasavio.store.databinding.ItemTutorialCardBinding
import com.brasavio.store.utils.encodeUrl

class TutorialAdapter(
    val tutorials: ArrayList<Tutorial>,
    val onItemClick: (Tutorial) -> Unit
) : RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

    inner class TutorialViewHolder(
        val binding: ItemTutorialCardBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches item views itself.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tutorial_card, parent, false)
        val binding = ItemTutorialCardBinding.bind(view)
        return TutorialViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
        val tutorial = tutorials[position]

        holder.binding.tvTitle.text = tutorial.title
        // Both branches set the visibility, so a recycled holder never keeps the tag from an
        // earlier featured item. Only the value 1 counts as featured.
        holder.binding.tvFeatured.visibility = if (tutorial.isFeatured == 1) View.VISIBLE else View.GONE
        holder.binding.tvViews.text = "👁 ${formatViews(tutorial.views)} vistas"

        // The URL is encoded before loading, and a failed load shows the stock play icon.
        holder.binding.ivThumbnail.load(tutorial.thumbnailUrl.encodeUrl()) {
            crossfade(true)
            error(android.R.drawable.ic_media_play)
        }

        // A new lambda is set on each bind, so a recycled card reports its current tutorial rather
        // than an old one.
        holder.binding.root.setOnClickListener {
            onItemClick(tutorial)
        }
    }

    override fun getItemCount(): Int = tutorials.size

    /**
     * Shortens the count with one decimal, for example 1_500 becomes "1.5K" and 2_345_678 becomes
     * "2.3M", while 999 stays "999". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    private fun formatViews(views: Int): String {
        return when {
            views >= 1_000_000 -> String.format("%.1fM", views / 1_000_000.0)
            views >= 1_000 -> String.format("%.1fK", views / 1_000.0)
            else -> views.toString()
        }
    }
}
