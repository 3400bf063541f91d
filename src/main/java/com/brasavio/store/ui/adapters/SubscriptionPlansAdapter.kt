/*
 * Lists subscription plans, each row showing a leading symbol, the plan name, the price and a
 * duration line. Holders are built from item_subscription_plan and cache their four text views,
 * and onBindViewHolder copies plan fields into them. The plan list is fixed at construction and
 * read as is.
 */
package com.brasavio.store.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.data.api.SubscriptionPlanConfig

class SubscriptionPlansAdapter(
    private val plans: List<SubscriptionPlanConfig>,
) : RecyclerView.Adapter<SubscriptionPlansAdapter.PlanViewHolder>() {

    /**
     * Symbols are picked by row position, not by plan, so reordering the plans changes which
     * symbol each plan shows.
     */
    private val emojis = listOf("\uD83D\uDCE6", "\u2B50", "\uD83D\uDC51", "\uD83D\uDC8E")

    override fun getItemCount(): Int = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription_plan, parent, false)
        return PlanViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = plans[position]

        // Only positions 0 to 3 have their own symbol. From position 4 on, for example, every row
        // falls back to the first symbol.
        holder.emojiView.text = if (position in emojis.indices) {
            emojis[position]
        } else {
            "\uD83D\uDCE6"
        }

        holder.nameView.text = plan.name
        holder.priceView.text = plan.price
        // When duration is empty, the plan's tag is shown in this line instead.
        holder.durationView.text =
            if (plan.duration.isNotEmpty()) plan.duration else plan.tag
    }

    /**
     * Not an inner class, because it needs nothing from the adapter instance.
     */
    class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val emojiView: TextView = itemView.findViewById(R.id.emoji)
        val nameView: TextView = itemView.findViewById(R.id.planName)
        val priceView: TextView = itemView.findViewById(R.id.plan_price)
        val durationView: TextView = itemView.findViewById(R.id.plan_duration)
    }
}
