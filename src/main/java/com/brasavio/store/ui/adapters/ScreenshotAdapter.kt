/*
 * Shows screenshots from a list of URL strings, loading each into its image view with Coil after
 * passing the string through encodeUrl. The list is the caller's ArrayList, read by reference, and
 * the adapter has no update method, so any change to that list must be followed by an explicit
 * notify call on the adapter.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.brasavio.store.databinding.ItemScreenshotBinding
import com.brasavio.store.utils.encodeUrl

class ScreenshotAdapter(
    private val screenshots: ArrayList<String>,
) : RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder>() {

    override fun getItemCount() = screenshots.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = ScreenshotViewHolder(
        ItemScreenshotBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
    )

    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int) {
        val screenshotUrl = screenshots[position]

        // Carga de la captura de pantalla con función de encoding
        holder.binding.screenshot.load(screenshotUrl.encodeUrl()) {
            crossfade(true)
            // Only a placeholder is set for the load, and no separate error image is given.
            placeholder(android.R.drawable.progress_indeterminate_horizontal)
        }
    }

    inner class ScreenshotViewHolder(val binding: ItemScreenshotBinding) :
        RecyclerView.ViewHolder(binding.root)
}
