/*
 * Shows media items in a grid. Each item's uri is loaded as a thumbnail, and video items also get
 * a play overlay and a duration badge. Items sit in the public items list, and the adapter has no
 * setter, so code that edits the list must notify the adapter itself. Rows come from the
 * item_media_grid layout, with their child views looked up once per holder.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.brasavio.store.R
import com.google.android.material.card.MaterialCardView

class MediaGridAdapter(
    val onClick: (MediaItem) -> Unit
) : RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder>() {

    val items = ArrayList<MediaItem>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_media_grid, parent, false)
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = items[position]

        holder.image.load(item.uri) {
            crossfade(true)
            placeholder(R.drawable.progress_horizontal)
            // A failed load shows the platform gallery icon instead of the loading drawable.
            error(android.R.drawable.ic_menu_gallery)
        }

        // Every branch sets the visibility of all three views, so a recycled holder never keeps
        // the overlay or badge left from an earlier video.
        if (item.type == MediaType.VIDEO) {
            holder.playOverlay.visibility = android.view.View.VISIBLE
            holder.durationBadge.visibility = android.view.View.VISIBLE
            // A video with a null or empty duration keeps its badge but hides the duration text.
            if (!item.duration.isNullOrEmpty()) {
                holder.durationText.text = item.duration
                holder.durationText.visibility = android.view.View.VISIBLE
            } else {
                holder.durationText.visibility = android.view.View.GONE
            }
        } else {
            holder.playOverlay.visibility = android.view.View.GONE
            holder.durationBadge.visibility = android.view.View.GONE
            holder.durationText.visibility = android.view.View.GONE
        }

        // Card taps are handled by ActionClickListener, built with the value 5, this adapter and
        // the bound item.
        holder.card.setOnClickListener(ActionClickListener(5, this, item))
    }

    /**
     * The views are found once, when the holder is created, not on every bind.
     */
    inner class MediaViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = itemView.findViewById(R.id.card)
        val image: ImageView = itemView.findViewById(R.id.image)
        val playOverlay: android.view.View = itemView.findViewById(R.id.playOverlay)
        val durationBadge: android.widget.TextView = itemView.findViewById(R.id.durationBadge)
        val durationText: android.widget.TextView = itemView.findViewById(R.id.durationText)
    }
}
