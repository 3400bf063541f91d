/*
 * Turns clicks on the profile screen into dialogs, chosen by the action code. Code 0 shows the
 * subscription plans, 1 and 2 offer a device reset for the store or the Free Fire mod, 3 asks to
 * sign out, and any other code opens the configured website. The reset branches read the last
 * reset time from the profile_prefs SharedPreferences and apply a cooldown whose length comes from
 * AppConfigManager. A confirmed reset goes to ResetConfirmListener with the same prefs object, and
 * that listener calls ProfileFragment.performDeviceReset.
 */
package com.brasavio.store.ui.fragments

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.ui.adapters.ActionClickListener
import com.brasavio.store.ui.adapters.SubscriptionPlansAdapter
import com.brasavio.store.utils.AppConfigManager
import com.brasavio.store.utils.DialogClickHandler
import java.util.concurrent.TimeUnit

class ProfileClickListener(
    val fragment: ProfileFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                try {
                    val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_subscription, null)
                    val plans = AppConfigManager.getSubscriptionPlans()
                    val rv = dialogView.findViewById<RecyclerView>(R.id.rv_plans)
                    // The plans list is shown, scrolling horizontally, only when AppConfigManager
                    // returns plans. A null or empty result hides the RecyclerView, but the dialog
                    // still opens.
                    if (!plans.isNullOrEmpty()) {
                        rv.adapter = SubscriptionPlansAdapter(plans)
                        rv.layoutManager = LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.HORIZONTAL, false)
                        rv.visibility = View.VISIBLE
                    } else {
                        rv.visibility = View.GONE
                    }

                    val dialog = AlertDialog.Builder(fragment.requireContext())
                        .setView(dialogView)
                        .setCancelable(true)
                        .create()

                    // Both button lookups use safe calls, so a layout without btn_go_store or
                    // btn_dismiss still shows the dialog, just without that handler. The listeners
                    // are attached after create() because they need the dialog instance.
                    dialogView.findViewById<Button>(R.id.btn_go_store)?.setOnClickListener(ActionClickListener(8, fragment, dialog))

                    // Action 0 of DialogActionListener casts its target to AlertDialog and
                    // dismisses it.
                    dialogView.findViewById<TextView>(R.id.btn_dismiss)?.setOnClickListener(DialogActionListener(0, dialog))

                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.show()

                    // The window's decor view is animated only after show(). The dialog starts at
                    // 85% size and fully transparent, then grows to full size and opacity over 350
                    // ms with a slight overshoot.
                    dialog.window?.decorView?.apply {
                        scaleX = 0.85f
                        scaleY = 0.85f
                        alpha = 0f
                        animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setDuration(350)
                            .setInterpolator(android.view.animation.OvershootInterpolator(0.8f))
                            .start()
                    }
                } catch (e: Exception) {
                    // Any exception while building or showing the dialog, such as a failed
                    // inflate, falls back to a long toast that names the subscription page.
                    Toast.makeText(fragment.context, "Por favor visita: ${AppConfigManager.getSubscriptionPage()}", Toast.LENGTH_LONG).show()
                }
            }
            1 -> {
                val hwidCooldownHours = AppConfigManager.getResetHwidCooldownHours()
                val prefs = fragment.requireContext().getSharedPreferences("profile_prefs", Context.MODE_PRIVATE)
                // A stored value of 0 means no reset has been recorded. The lastReset > 0 check
                // below therefore lets the first reset through with no cooldown.
                val lastReset = prefs.getLong("last_reset_time", 0)
                val now = System.currentTimeMillis()
                // toHours truncates, so 23.9 elapsed hours count as 23.
                val hoursSinceReset = TimeUnit.MILLISECONDS.toHours(now - lastReset)
                
                // Example: with a 24 hour cooldown and a reset 5.5 hours ago, 5.5 h is under 24 h,
                // so the wait dialog shows. hoursSinceReset is 5, so hoursLeft reads 19 although
                // 18.5 hours remain.
                if (lastReset > 0 && now - lastReset < TimeUnit.HOURS.toMillis(hwidCooldownHours.toLong())) {
                    val hoursLeft = hwidCooldownHours.toLong() - hoursSinceReset
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("⏱️ Tiempo de espera")
                        .setMessage("Solo puedes resetear 1 vez cada $hwidCooldownHours horas.\n\nTiempo restante: $hoursLeft horas")
                        .setPositiveButton("OK", null)
                        .show()
                } else {
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("📱 Reset Nova Hub")
                        .setMessage("Libera esta app para usarla en otro dispositivo. Cerrarás sesión aquí.\n\n⚠️ 1 vez cada $hwidCooldownHours horas.\n\n¿Continuar?")
                        .setPositiveButton("Sí, resetear", ResetConfirmListener(fragment, prefs, 0))
                        .setNegativeButton("Cancelar", null)
                        .show()
                }
            }
            2 -> {
                val hwidCooldownHours = AppConfigManager.getResetHwidCooldownHours()
                val prefs = fragment.requireContext().getSharedPreferences("profile_prefs", Context.MODE_PRIVATE)
                val lastReset = prefs.getLong("last_reset_time", 0)
                val now = System.currentTimeMillis()
                val hoursSinceReset = TimeUnit.MILLISECONDS.toHours(now - lastReset)
                
                // This is the same cooldown check as action 1. Both branches read the same
                // last_reset_time key, so they share whatever reset time is stored there.
                if (lastReset > 0 && now - lastReset < TimeUnit.HOURS.toMillis(hwidCooldownHours.toLong())) {
                    val hoursLeft = hwidCooldownHours.toLong() - hoursSinceReset
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("⏱️ Tiempo de espera")
                        .setMessage("Solo puedes resetear 1 vez cada $hwidCooldownHours horas.\n\nTiempo restante: $hoursLeft horas")
                        .setPositiveButton("OK", null)
                        .show()
                } else {
                    // The final argument 1 makes ResetConfirmListener pass "freefire" instead of
                    // "store" to performDeviceReset.
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("🎮 Reset Free Fire")
                        .setMessage("Libera el mod de Free Fire (ATS2) para usarlo en otro dispositivo. La Store seguirá activa aquí.\n\n⚠️ 1 vez cada $hwidCooldownHours horas.\n\n¿Continuar?")
                        .setPositiveButton("Sí, resetear", ResetConfirmListener(fragment, prefs, 1))
                        .setNegativeButton("Cancelar", null)
                        .show()
                }
            }
            3 -> {
                // Sí passes the click to DialogClickHandler with code 2 and the fragment. No
                // closes the dialog and does nothing else.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Cerrar Sesión")
                    .setMessage("¿Estás seguro de cerrar sesión?")
                    .setPositiveButton("Sí", DialogClickHandler(2, fragment))
                    .setNegativeButton("No", null)
                    .show()
            }
            else -> {
                val web = AppConfigManager.getWebsite()
                // isNullOrBlank treats null, empty and whitespace-only values alike, and all of
                // them show the toast instead of opening a link.
                if (!web.isNullOrBlank()) fragment.openLink(web) else Toast.makeText(fragment.context, "Conecta a internet para ver la web", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
