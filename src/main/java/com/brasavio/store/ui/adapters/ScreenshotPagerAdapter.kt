/*
 * Inflates one page layout per view holder for a screenshot pager. The holder keeps only the root
 * view, not the binding, so any code that fills a page has to look up its child views through
 * itemView.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.databinding.ItemScreenshotViewpagerBinding

/**
 * Adaptador del pager de capturas de pantalla
 */
class ScreenshotPagerAdapter : RecyclerView.Adapter<ScreenshotPagerAdapter.ScreenshotViewHolder>() {

    override fun getItemCount(): Int = throw NullPointerException()

    /**
     * A new binding is inflated for each holder, and only its root view is handed to the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ScreenshotViewHolder(
        ItemScreenshotViewpagerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ).root,
    )

    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int): Unit = throw NullPointerException()

    inner class ScreenshotViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
