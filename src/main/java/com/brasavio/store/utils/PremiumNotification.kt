/*
 * Shows cards that slide in at the top end corner of an activity's content view, stack downward
 * and slide out after a delay or when their close button is tapped. show inflates a card, styles
 * it by Type, adds it to an overlay FrameLayout that it creates on first use, and appends it to
 * activeNotifications, whose size sets the new card's top margin. dismissNotification animates a
 * card out, then removes it from the container and the list and calls reorganizeNotifications,
 * which shifts the remaining cards by translationY toward the slot for their new index. The list
 * lives in the object and is changed inside runOnUiThread blocks or animation end callbacks.
 */
package com.brasavio.store.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.brasavio.store.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Because this is an object, activeNotifications and its stacking order are shared by every
 * activity that calls show.
 */
object PremiumNotification {
    
    /**
     * Type chooses the icon, the default title and the dark holo color used for both the title
     * text and the progress bar tint.
     */
    enum class Type {
        SUCCESS,
        ERROR,
        WARNING,
        INFO
    }
    
    /**
     * Default time before auto-dismiss, which is also the length of the progress bar countdown.
     */
    private const val NOTIFICATION_DURATION = 4000L // 4 segundos por defecto
    /**
     * Used for the slide-in, the slide-out and the reflow of the remaining cards.
     */
    private const val ANIMATION_DURATION = 300L
    // Lista de notificaciones activas para reorganizar
    private val activeNotifications = mutableListOf<View>()
    
    /**
     * Muestra una notificación premium con animación deslizante
     * 
     * @param activity La actividad desde donde se llama
     * @param message El mensaje a mostrar
     * @param type Tipo de notificación (SUCCESS, ERROR, WARNING, INFO)
     * @param title Título opcional (si no se proporciona, se usa un título por defecto según el tipo)
     * @param duration Duración en milisegundos (por defecto 4 segundos)
     * @param showProgress Si se debe mostrar una barra de progreso animada
     */
    fun show(
        activity: Activity,
        message: String,
        type: Type = Type.INFO,
        title: String? = null,
        duration: Long = NOTIFICATION_DURATION,
        showProgress: Boolean = false
    ) {
        // All view work is posted to the UI thread, so show may be called from any thread; an
        // exception while building the card is logged and no card appears.
        activity.runOnUiThread {
            try {
                // Inflar el layout
                val inflater = LayoutInflater.from(activity)
                // Inflated with no parent, so the layout root's own layout params are dropped; the
                // params built further down replace them before the card is added.
                val notificationView = inflater.inflate(R.layout.notification_premium, null)
                
                // Configurar el contenido según el tipo
                val iconView = notificationView.findViewById<ImageView>(R.id.iv_notification_icon)
                val titleView = notificationView.findViewById<TextView>(R.id.tv_notification_title)
                val messageView = notificationView.findViewById<TextView>(R.id.tv_notification_message)
                val closeButton = notificationView.findViewById<ImageView>(R.id.btn_close_notification)
                val progressBar = notificationView.findViewById<ProgressBar>(R.id.pb_notification_progress)
                val cardView = notificationView.findViewById<CardView>(R.id.card_notification)
                
                // Configurar según el tipo
                when (type) {
                    // In every branch a caller-supplied title overrides the type's default emoji
                    // title.
                    Type.SUCCESS -> {
                        iconView.setImageResource(R.drawable.ic_check_circle)
                        titleView.text = title ?: "✅ Éxito"
                        // The title and the progress tint take the same color, so the whole card
                        // matches its type.
                        titleView.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_green_dark))
                        // Cambiar color de la barra de progreso
                        progressBar.progressTintList = ResourcesCompat.getColorStateList(
                            activity.resources,
                            android.R.color.holo_green_dark,
                            activity.theme
                        )
                    }
                    Type.ERROR -> {
                        iconView.setImageResource(R.drawable.ic_error_circle)
                        titleView.text = title ?: "❌ Error"
                        titleView.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_red_dark))
                        progressBar.progressTintList = ResourcesCompat.getColorStateList(
                            activity.resources,
                            android.R.color.holo_red_dark,
                            activity.theme
                        )
                    }
                    Type.WARNING -> {
                        iconView.setImageResource(R.drawable.ic_warning_circle)
                        titleView.text = title ?: "⚠️ Advertencia"
                        titleView.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_orange_dark))
                        progressBar.progressTintList = ResourcesCompat.getColorStateList(
                            activity.resources,
                            android.R.color.holo_orange_dark,
                            activity.theme
                        )
                    }
                    Type.INFO -> {
                        iconView.setImageResource(R.drawable.ic_info_circle)
                        titleView.text = title ?: "ℹ️ Información"
                        titleView.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_dark))
                        progressBar.progressTintList = ResourcesCompat.getColorStateList(
                            activity.resources,
                            android.R.color.holo_blue_dark,
                            activity.theme
                        )
                    }
                }
                
                // Configurar el mensaje
                messageView.text = message
                
                // Configurar barra de progreso
                if (showProgress) {
                    // The bar starts full at 100 out of 100 and is animated down to 0.
                    progressBar.visibility = View.VISIBLE
                    progressBar.max = 100
                    progressBar.progress = 100
                    
                    // Animar la barra de progreso hacia 0 durante la duración
                    val progressAnimator = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        100,
                        0
                    )
                    // The countdown has the same length as the auto-dismiss delay, so the bar
                    // empties when the card starts leaving; with 4000 ms it drops 25 points each
                    // second.
                    progressAnimator.duration = duration
                    progressAnimator.interpolator = LinearInterpolator()
                    progressAnimator.start()
                } else {
                    // Without showProgress the bar takes no layout space.
                    progressBar.visibility = View.GONE
                }
                
                // Obtener o crear el contenedor de notificaciones
                val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                // The overlay is looked up by id, so every show call on the same activity reuses
                // one container and it is created only the first time.
                var notificationContainer = rootView.findViewById<FrameLayout>(R.id.notification_container)
                
                if (notificationContainer == null) {
                    // The container fills the content view and is neither clickable nor focusable,
                    // so it does not itself consume touches meant for the views beneath.
                    notificationContainer = FrameLayout(activity).apply {
                        id = R.id.notification_container
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                        isClickable = false
                        isFocusable = false
                    }
                    // Added as the last child, so it draws above the activity's existing content.
                    rootView.addView(notificationContainer)
                }
                
                // Calcular la posición vertical para esta notificación
                val marginTop = (activeNotifications.size * 100) + 16
                
                // Configurar el layout params para la notificación
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Cards sit at the top end corner; topMargin is size*100+16 pixels, so with
                    // two cards already shown the third gets 216.
                    gravity = android.view.Gravity.END or android.view.Gravity.TOP
                    topMargin = marginTop
                    // Margins in FrameLayout.LayoutParams are pixels, not dp.
                    marginEnd = 16
                }
                
                notificationView.layoutParams = layoutParams
                
                // Agregar la notificación al contenedor
                notificationContainer.addView(notificationView)
                // List order is insertion order, and a card's position in it is the index
                // reorganizeNotificationViews uses to compute its slot.
                activeNotifications.add(notificationView)
                
                // Animación de entrada deslizante
                notificationView.translationX = 400f
                notificationView.alpha = 0f
                
                // The card starts 400 pixels to the right and fully transparent, then settles in
                // place and becomes opaque over ANIMATION_DURATION.
                notificationView.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
                
                // Configurar el botón de cerrar
                closeButton.setOnClickListener {
                    // Tapping close starts the same slide-out that the timer uses.
                    dismissNotification(activity, notificationView, notificationContainer)
                }
                
                // Auto-dismiss después de la duración especificada
                CoroutineScope(Dispatchers.Main).launch {
                    // Each card gets its own main-thread coroutine that waits duration
                    // milliseconds.
                    delay(duration)
                    // A card that has already been removed from its container has no parent, and
                    // the timer skips it.
                    if (notificationView.parent != null) {
                        dismissNotification(activity, notificationView, notificationContainer)
                    }
                }
                
            } catch (e: Exception) {
                Log.e("PremiumNotification", "Error mostrando notificación: ${e.message}")
            }
        }
    }
    
    /**
     * Descarta una notificación con animación
     */
    private fun dismissNotification(activity: Activity, view: View, container: ViewGroup) {
        // The card slides back 400 pixels to the right while fading out; the container, the list
        // and the other cards change only once this animation ends.
        view.animate()
            .translationX(400f)
            .alpha(0f)
            .setDuration(ANIMATION_DURATION)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // Removing the card from the list before the reflow lets every later card
                        // drop to a lower index and so a higher slot.
                        container.removeView(view)
                        activeNotifications.remove(view)
                        reorganizeNotifications(activity)
                    } catch (e: Exception) {
                        Log.e("PremiumNotification", "Error descartando notificación: ${e.message}")
                    }
                }
            })
            .start()
    }

    private fun reorganizeNotifications(activity: Activity) {
        // The reflow is posted to the UI thread.
        activity.runOnUiThread { reorganizeNotificationViews() }
    }

    private fun reorganizeNotificationViews() {
        // Each card's target is index*100+16, measured from its topMargin, which is never updated
        // after show. Example: cards at 16, 116 and 216, the first dismissed; the others get index
        // 0 and 1, targets 16 and 116, and translationY -100 each.
        activeNotifications.forEachIndexed { index, view ->
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            val newMarginTop = (index * 100) + 16
            
            view.animate()
                .translationY((newMarginTop - layoutParams.topMargin).toFloat())
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }
    
    /**
     * Limpia todas las notificaciones activas
     */
    fun clearAll(activity: Activity) {
        // Every card is removed at once without animation and the list is emptied; pending
        // auto-dismiss timers then find no parent and skip their cards.
        activity.runOnUiThread {
            val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
            val notificationContainer = rootView.findViewById<FrameLayout>(R.id.notification_container)
            // The ?. skips removal when show never created a container in this activity.
            notificationContainer?.removeAllViews()
            activeNotifications.clear()
        }
    }
}
