/*
 * Measures and lays out a RecyclerView at a fixed 1080×6000 size so tests can read its row views;
 * positions without a view holder are skipped.
 */
package com.brasavio.store.tabs

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The list's row views after a layout pass. */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 6000)
    return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
}
