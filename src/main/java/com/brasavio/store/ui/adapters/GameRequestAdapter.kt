/*
 * Shows a list of game requests, one card per entry of the list passed in. onCreateViewHolder
 * inflates the item binding, and onBindViewHolder fills it from the request at that position: a
 * status label with a matching background color, the game name or a fallback text, a shortened
 * store link, an optional comment and a reformatted creation date. The adapter reads the caller's
 * ArrayList directly and has no update method, so whoever changes that list must also notify the
 * adapter.
 */
package com.brasavio.store.ui.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.data.models.GameRequest
import com.brasavio.store.databinding.ItemGameRequestBinding

class GameRequestAdapter(private val requests: ArrayList<GameRequest>) :
    RecyclerView.Adapter<GameRequestAdapter.RequestViewHolder>() {

    override fun getItemCount(): Int = requests.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemGameRequestBinding.inflate(inflater, parent, false)
        return RequestViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        val request = requests[position]
        with(holder.binding) {
            // Status chip
            status.text = when (request.status) {
                "pending" -> "\u23F3 Pendiente"
                "approved" -> "\u2705 Aprobado"
                "rejected" -> "\u274C Rechazado"
                else -> request.status
            }
            
            // Each known status gets a fixed color. Any other status string is shown unchanged in
            // the label above and gets a gray background.
            status.setBackgroundColor(
                when (request.status) {
                    "pending" -> Color.parseColor("#FFA500")
                    "approved" -> Color.parseColor("#4CAF50")
                    "rejected" -> Color.parseColor("#F44336")
                    else -> Color.GRAY
                }
            )

            // Game name (siempre visible, con texto por defecto si falta)
            if (!request.game_name.isNullOrEmpty()) {
                gameName.text = request.game_name
                gameName.visibility = View.VISIBLE
            } else {
                // Both branches set VISIBLE explicitly, so a recycled row always shows a name,
                // whether it is the request's own or the default text.
                gameName.text = "Juego Solicitado"
                gameName.visibility = View.VISIBLE
            }

            // Play store link
            playStoreLink.text = if (request.play_store_link.length > 50) {
                // Links longer than 50 characters keep their first 47 and end with three dots, so
                // the shown text is exactly 50 characters. For example, a 60-character link
                // becomes 47 characters plus "...". A link of exactly 50 is kept whole.
                request.play_store_link.substring(0, 47) + "..."
            } else {
                request.play_store_link
            }

            // Comment
            if (!request.comment.isNullOrEmpty()) {
                comment.text = request.comment
                comment.visibility = View.VISIBLE
            } else {
                // GONE frees the comment's space, and the other branch must set VISIBLE again
                // because holders are reused across rows.
                comment.visibility = View.GONE
            }

            // Date
            createdAt.text = try {
                // Both formats are built on every bind with the device's default locale, so the
                // month abbreviation in the output follows the user's language.
                val outputFormat = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
                val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                // If parse returns null, the current date is shown. Text that cannot be parsed
                // with the input pattern throws, and the catch shows the raw created_at string
                // instead.
                val date = inputFormat.parse(request.created_at) ?: java.util.Date()
                outputFormat.format(date)
            } catch (e: Exception) {
                request.created_at
            }
        }
    }

    inner class RequestViewHolder(val binding: ItemGameRequestBinding) :
        RecyclerView.ViewHolder(binding.root)
}
