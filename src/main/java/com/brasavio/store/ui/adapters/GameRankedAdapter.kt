/*
 * Inflates ItemGameRankedBinding rows for a RecyclerView and wraps each row's root view in a
 * holder.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brasavio.store.databinding.ItemGameRankedBinding

class GameRankedAdapter : RecyclerView.Adapter<GameRankedAdapter.GameRankedViewHolder>() {

    inner class GameRankedViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameRankedViewHolder {
        val binding = ItemGameRankedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * The holder receives only the root view, so the binding object cannot be reached later
         * through the holder.
         */
        return GameRankedViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: GameRankedViewHolder, position: Int) {
        throw NullPointerException()
    }

    override fun getItemCount(): Int = throw NullPointerException()
}
