/*
 * Click handler for the login screen whose constructor action code picks the button behaviour.
 * Code 0 validates a license key and starts performLogin, 1 shows a dialog of subscription plans,
 * and 2 asks before starting license recovery through LoginDialogClickListener. Code 3 signs out
 * of Google and hands off to GoogleSignInHandler to sign in again, and any other code opens
 * Discord authorization in a browser. Views are read through the activity's binding, and login
 * calls run in its lifecycleScope.
 */
package com.brasavio.store.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.ui.adapters.SubscriptionPlansAdapter
import com.brasavio.store.utils.AppConfigManager
import kotlinx.coroutines.launch

class LoginClickListener(private val activity: LoginActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                activity.binding.btnLogin.let { btnLogin ->
                  LoginActivity.animatePress(btnLogin)
                  // Input is trimmed and uppercased before the checks, so " cuban-ab12-cd34 " is
                  // validated and sent as "CUBAN-AB12-CD34".
                  val inputText = activity.binding.etUsername.text.toString().trim().uppercase()
                  if (inputText.isEmpty()) {
                      Toast.makeText(activity, "Ingresa tu KEY", Toast.LENGTH_SHORT).show()
                      // Empty input shows a toast and shakes the field with a 50 ms horizontal
                      // swing of 10 px each way, repeated 3 times in reverse, then returns without
                      // any login call.
                      val shake = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
                          duration = 50
                          repeatCount = 3
                          repeatMode = Animation.REVERSE
                      }
                      activity.binding.tilUsername.startAnimation(shake)
                      return
                  }

                  // Only a length of at least 10 and one hyphen are required: "ABCDEFGHI-" passes,
                  // while "ABC-DEF" fails on length.
                  if (inputText.length < 10 || !inputText.contains("-")) {
                      Toast.makeText(activity, "Formato de KEY inválido\nEjemplo: CUBAN-XXXX-XXXX-XXXX", Toast.LENGTH_LONG).show()
                      val shake = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
                          duration = 50
                          repeatCount = 3
                          repeatMode = Animation.REVERSE
                      }
                      activity.binding.tilUsername.startAnimation(shake)
                      return
                  }

                  // The loading state is set synchronously before performLogin is launched in
                  // lifecycleScope, which ties the login call to the activity's lifecycle.
                  activity.setLoadingState()
                  activity.lifecycleScope.launch {
                      activity.performLogin(inputText)
                  }
              }
            }
            1 -> {
                activity.binding.btnBuyLicense.let { btnBuyLicense ->
                  LoginActivity.animatePress(btnBuyLicense)
                  try {
                      val dialogView = activity.layoutInflater.inflate(R.layout.dialog_buy_license_dynamic, null)
                      val plans = AppConfigManager.getSubscriptionPlans()
                      val rv = dialogView.findViewById<RecyclerView>(R.id.rvSubscriptionPlans)

                      // A null or empty plan list hides the plan list while the dialog still opens
                      // with its other views.
                      if (plans != null && plans.isNotEmpty()) {
                          rv.adapter = SubscriptionPlansAdapter(plans)
                          rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                          rv.visibility = View.VISIBLE
                      } else {
                          rv.visibility = View.GONE
                      }

                      val dialog = AlertDialog.Builder(activity)
                          .setView(dialogView)
                          .setCancelable(true)
                          .create()

                      // Both views are looked up with ?. calls, so a layout without them still
                      // shows a dialog that back or an outside touch can close.
                      val btnClose = dialogView.findViewById<Button>(R.id.btnCloseDialog)
                      val tvLater = dialogView.findViewById<TextView>(R.id.tvLater)

                      btnClose?.setOnClickListener {
                          dialog.dismiss()
                      }

                      tvLater?.setOnClickListener {
                          dialog.dismiss()
                      }

                      // Fondo transparente
                      dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                      
                      dialog.show()

                      // Animación elástica de entrada
                      dialog.window?.decorView?.let { view ->
                          view.scaleX = 0.85f
                          view.scaleY = 0.85f
                          view.alpha = 0f
                          // The view animates from 85% scale and zero alpha to full over 350 ms;
                          // OvershootInterpolator(0.8f) lets the scale pass 1 briefly before
                          // settling.
                          view.animate()
                              .scaleX(1f)
                              .scaleY(1f)
                              .alpha(1f)
                              .setDuration(350)
                              .setInterpolator(OvershootInterpolator(0.8f))
                              .start()
                      }
                  } catch (e: Exception) {
                      // Any failure while building or showing the dialog falls back to a toast
                      // pointing to the subscription page from AppConfigManager.
                      android.util.Log.e("LoginActivity", "❌ Error mostrando diálogo: ${e.message}")
                      Toast.makeText(activity, "Por favor visita: ${AppConfigManager.getSubscriptionPage()}", Toast.LENGTH_LONG).show()
                  }
              }
            }
            2 -> {
                AlertDialog.Builder(activity)
                    .setTitle("🔍 Recuperar Licencia")
                    .setMessage(
                        "Este sistema buscará si hay una licencia activa " +
                        "asociada a este dispositivo.\n\n" +
                        "\u26a0\ufe0f Solo funcionará si ya activaste una licencia anteriormente en este dispositivo."
                    )
                    .setPositiveButton("Buscar Licencia", LoginDialogClickListener(activity, 4))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            3 -> {
                // Sign-out clears the cached Google account first; GoogleSignInHandler.onComplete
                // then launches the sign-in intent.
                activity.googleSignInClient.signOut().addOnCompleteListener(GoogleSignInHandler(activity))
            }
            else -> {
                val clientId = activity.getString(R.string.discord_client_id)
                val redirectUri = activity.getString(R.string.discord_redirect_uri)
                // The client id and redirect come from string resources, and the redirect is
                // percent-encoded so it stays one query value; the request asks for a code
                // response with identify and email scopes.
                val url = "https://discord.com/api/oauth2/authorize?client_id=$clientId" +
                        "&redirect_uri=${android.net.Uri.encode(redirectUri)}" +
                        "&response_type=code&scope=identify%20email"
                
                val builder = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                activity.startActivity(builder)
                // The toast only tells the user to come back; this branch does not handle the
                // returned code.
                Toast.makeText(activity, "Completa el login en Discord y regresa a la app", Toast.LENGTH_LONG).show()
            }
        }
    }
}
