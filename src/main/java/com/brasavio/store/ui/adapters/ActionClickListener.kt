/*
 * Routes one click to a handler chosen by an integer code, casting the two constructor arguments
 * to the types that code expects. Codes 0, 3, 4, 5 and 6 pass the item to the owning adapter's
 * click callback, code 1 passes a chat message's image URL, and code 2 builds a plain-text share
 * intent. Any code without its own branch, negatives included, runs the profile subscription
 * handler. If the code and the argument types disagree, a ClassCastException is thrown when the
 * view is clicked, not when the listener is built.
 */
package com.brasavio.store.ui.adapters

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.Tutorial
import com.brasavio.store.data.models.ChatMessage
import com.brasavio.store.ui.ButtonResetRunnable
import com.brasavio.store.ui.fragments.ProfileFragment
import com.brasavio.store.utils.LicenseExpirationChecker

/** Click listener shared by several screens; [actionId] selects which handler runs. */
class ActionClickListener(
    private val actionId: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val adp = first as BannerAdapter
                val banner = second as Game
                adp.onItemClick(banner)
            }
            1 -> {
                val message = first as ChatMessage
                val adp = second as ChatAdapter
                // Messages without an image URL are ignored, so tapping a text-only message does
                // nothing.
                message.image_url?.let { imageUrl ->
                    adp.onMessageClick(imageUrl)
                }
            }
            2 -> {
                val holder = first as GameAdapter.GameViewHolder
                val game = second as Game
                // trimIndent runs on the already interpolated text, so the spaces inside the
                // joinToString separator count toward the margin it strips from each feature line.
                val shareText = """
                🎮 ${game.name}
                
                ⭐ Rating: ${game.rating}
                📦 Tamaño: ${game.size_mb} MB
                
                🔥 Características:
                ${game.features.joinToString("\n                ") { "✅ $it" }}
                
                📥 Descárgalo en PlayDepot
            """.trimIndent()

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    putExtra(Intent.EXTRA_SUBJECT, "¡Mira este mod de ${game.name}!")
                }

                // The holder's root view supplies the context. createChooser makes the system show
                // an app picker each time instead of reusing a saved default.
                holder.binding.root.context.startActivity(
                    Intent.createChooser(shareIntent, "Compartir ${game.name}")
                )
            }
            3 -> {
                val adp = first as GameSmallAdapter
                val game = second as Game
                adp.onClick(game)
            }

            4 -> {
                val adp = first as GameSmallGridAdapter
                val game = second as Game
                adp.onClick(game)
            }

            5 -> {
                val adapter = first as MediaGridAdapter
                val mediaItem = second as MediaItem
                adapter.onClick(mediaItem)
            }

            6 -> {
                val adp = first as TutorialAdapter
                val tutorial = second as Tutorial
                adp.onItemClick(tutorial)
            }

            7 -> {
                val adp = first as VideoAdapter
                val game = second as Game
                throw NullPointerException()
            }

            else -> {
                val fragment = first as ProfileFragment
                val dialog = second as AlertDialog
                // The view shrinks to 95% over 100 ms, and the runnable passed to withEndAction
                // runs when that animation ends.
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                    .withEndAction(ButtonResetRunnable(view, 0)).start()

                // requireContext throws if the fragment is no longer attached when the click
                // arrives.
                LicenseExpirationChecker.openSubscriptionPage(fragment.requireContext())
                // The animation runs asynchronously, so the dialog is dismissed right away and
                // does not wait for the scale effect to finish.
                dialog.dismiss()
            }
        }
    }
}
