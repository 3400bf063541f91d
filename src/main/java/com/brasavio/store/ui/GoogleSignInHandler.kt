/*
 * Handles both halves of Google sign-in for the login screen. onComplete runs after a sign-out
 * task finishes and launches the sign-in intent through the activity's result launcher.
 * onActivityResult turns the returned intent into an account and passes it to performSocialLogin
 * in a coroutine, while failures are mapped to a toast message.
 */
package com.brasavio.store.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class GoogleSignInHandler(private val activity: LoginActivity) : androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>, com.google.android.gms.tasks.OnCompleteListener<Void> {
    override fun onActivityResult(result: androidx.activity.result.ActivityResult) {
        val task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            val account = task.getResult(com.google.android.gms.common.api.ApiException::class.java)
            // A null account does nothing: there is no login and no toast.
            account?.let {
              com.brasavio.store.security.SecureLog.d("LoginActivity", "✅ Google Sign-In exitoso: ${it.email}")
              // A missing email, name or id becomes an empty string, while a missing photo stays
              // null.
              val email = it.email ?: ""
              val name = it.displayName ?: ""
              val id = it.id ?: ""
              val avatar = it.photoUrl?.toString()
              activity.lifecycleScope.launch {
                  activity.performSocialLogin("google", email, name, id, avatar)
              }
            }
        } catch (e: com.google.android.gms.common.api.ApiException) {
            // Known status codes get a specific message; any other code is shown raw, e.g. status
            // 8 becomes "Error código: 8".
            val errorMessage = when (e.statusCode) {
              com.google.android.gms.common.api.CommonStatusCodes.DEVELOPER_ERROR -> "Error de configuración: Verifica el SHA-1 en Google Cloud Console"
              com.google.android.gms.common.api.CommonStatusCodes.NETWORK_ERROR -> "Error de red: Verifica tu conexión a Internet"
              com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> "Login cancelado por el usuario"
              else -> "Error código: ${e.statusCode}"
            }
            android.util.Log.e("LoginActivity", "❌ Google Sign-In falló: ${e.statusCode} - ${e.message}")
            Toast.makeText(activity, "❌ $errorMessage", Toast.LENGTH_LONG).show()
        }
    }

    override fun onComplete(task: com.google.android.gms.tasks.Task<Void>) {
        // Sign-in is launched once the sign-out task completes, whether or not sign-out succeeded,
        // since the task result is not checked.
        val signInIntent = activity.googleSignInClient.signInIntent
        activity.resultLauncher.launch(signInIntent)
    }
}
