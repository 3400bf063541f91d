/*
 * Renders chat messages as bubbles, binding each ChatMessage's username, optional text, optional
 * image and a short time. It aligns the bubble right for the current user and left for everyone
 * else. The adapter reads from the caller's mutable list and compares each message's user_hwid
 * with the hwid given at construction to decide ownership. Images are URL-encoded and loaded
 * asynchronously with Coil, which logs success or failure, and tapping an image passes the message
 * and this adapter to an ActionClickListener.
 */
package com.brasavio.store.ui.adapters

import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.brasavio.store.R
import com.brasavio.store.data.models.ChatMessage
import com.brasavio.store.databinding.ItemChatMessageBinding
import com.brasavio.store.utils.encodeUrl

import java.util.Date

class ChatAdapter(
    val messages: MutableList<ChatMessage>,
    private val currentUserHwid: String?,
    val onMessageClick: (String) -> Unit
) : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    inner class MessageViewHolder(val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false)
        return MessageViewHolder(ItemChatMessageBinding.bind(view))
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val msg = messages[position]
        // Ownership is plain equality with the hwid passed to the constructor, and it drives the
        // alignment and username colour set at the end of the bind.
        val isMe = msg.user_hwid == currentUserHwid
        val b = holder.binding

        b.username.text = msg.username
        
        // Each branch sets visibility explicitly because holders are recycled; without the else, a
        // row with no text would keep the previous message's text visible.
        if (msg.message.isNotEmpty()) {
            b.message.text = msg.message
            b.message.visibility = View.VISIBLE
        } else {
            b.message.visibility = View.GONE
        }
        
        // Load image if present
        val imgUrl = msg.image_url
        // Both null and empty image_url hide the image card, and the else branch matters for the
        // same recycling reason as the text.
        if (!imgUrl.isNullOrEmpty()) {
            android.util.Log.d("ChatAdapter", "📸 Cargando imagen: ${msg.image_url}")
            b.imageCard.visibility = View.VISIBLE
            // Encode the URL before loading
            val encodedUrl = encodeUrl(imgUrl)
            val loader = Coil.imageLoader(b.ivMessageImage.context)
            val request = ImageRequest.Builder(b.ivMessageImage.context)
                .data(encodedUrl)
                .target(b.ivMessageImage)
                .crossfade(true)
                .placeholder(R.drawable.placeholder_image)
                .error(android.R.drawable.ic_menu_gallery)
                .listener(
                    onError = { _, result ->
                        Log.e("ChatAdapter", "❌ Error cargando imagen: ${result.throwable.message}")
                    },
                    onSuccess = { _, _ ->
                        Log.d("ChatAdapter", "✅ Imagen cargada OK")
                    }
                )
                .build()
            loader.enqueue(request)
            b.ivMessageImage.setOnClickListener(ActionClickListener(1, msg, this))
        } else {
            b.imageCard.visibility = View.GONE
        }

        // Parse and format to simple "HH:mm"
        val displayTime = try {
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
            val out = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
            val date = sdf.parse(msg.created_at)
            // If parse returns null, the current time is shown.
            out.format(date ?: Date())
        } catch (e: Exception) {
            msg.created_at
        }
        b.time.text = displayTime

        // Alignment logic: I am right, others are left
        if (isMe) {
            b.root.gravity = Gravity.END
            (b.bubble.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 60 // Push from left
                marginEnd = 8    // Edge to right
            }
            b.username.setTextColor(b.root.context.getColor(android.R.color.holo_blue_light))
        } else {
            b.root.gravity = Gravity.START
            (b.bubble.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 8  // Edge to left
                marginEnd = 60   // Push from right
            }
            b.username.setTextColor(b.root.context.getColor(R.color.text_secondary))
        }
    }
}
