/*
 * Creates view holders for video cards by inflating the item layout and wrapping it in its
 * generated binding. The holder does not keep a reference to the binding.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.databinding.ItemVideoCardBinding

class VideoAdapter : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    class VideoViewHolder(binding: ItemVideoCardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        /**
         * Inflating with attachToRoot false lets RecyclerView add the view itself.
         */
        val view = inflater.inflate(R.layout.item_video_card, parent, false)
        val binding = ItemVideoCardBinding.bind(view)
        return VideoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        throw NullPointerException()
    }

    override fun getItemCount(): Int {
        throw NullPointerException()
    }
}
