/*
 * Login screen with four ways in: a typed licence key, recovery by device HWID, Google sign-in,
 * and Discord. The click listeners and the Google result handler call back into the suspend
 * methods here, which call RetrofitClient and save the session through SessionManager. Button
 * state is shared: setLoadingState disables the login buttons and resetLoginButtons re-enables
 * them on every failure path. On success, goToMain opens MainActivity and finishes this screen.
 * Key login shows an activation dialog whose buttons either go on or export a licence file through
 * generateLicense.
 */
package com.brasavio.store.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.R
import com.brasavio.store.data.api.KeyData
import com.brasavio.store.data.api.KeyVerifyRequest
import com.brasavio.store.data.api.RecoverKeyRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.models.SocialLoginRequest
import com.brasavio.store.databinding.ActivityLoginBinding
import com.brasavio.store.security.HWIDHelper
import com.brasavio.store.security.LicenseFileGenerator
import com.brasavio.store.security.SecureLog
import com.brasavio.store.utils.SessionManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class LoginActivity : BaseActivity() {

    /**
     * All three are set in onCreate and must not be read before it.
     */
    lateinit var binding: ActivityLoginBinding
    lateinit var sessionManager: SessionManager
    lateinit var googleSignInClient: GoogleSignInClient

    // The sign-in screen's result goes to GoogleSignInHandler, which starts the social login.
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), GoogleSignInHandler(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Every button gets the same listener class, and the index passed with it selects that
        // button's action.
        binding.btnLogin.setOnClickListener(LoginClickListener(this, 0))
        binding.btnBuyLicense.setOnClickListener(LoginClickListener(this, 1))
        binding.btnRecoverLicense.setOnClickListener(LoginClickListener(this, 2))
        binding.btnGoogleLogin.setOnClickListener(LoginClickListener(this, 3))
        binding.btnDiscordLogin.setOnClickListener(LoginClickListener(this, 4))
    }

    /**
     * Disables both login buttons while a request runs; resetLoginButtons undoes it.
     */
    fun setLoadingState() {
        binding.btnLogin.isEnabled = false
        binding.btnGoogleLogin.isEnabled = false
        binding.btnLogin.text = "Verificando..."
    }

    suspend fun performLogin(key: String) {
        try {
            // Both device ids are sent, the plain one and the one without the Android ID.
            val request = KeyVerifyRequest(
                licenseKey = key,
                hwid = HWIDHelper.getDeviceHWID(this),
                hwidNoAndroid = HWIDHelper.getDeviceHWIDWithoutAndroidId()
            )
            val response = RetrofitClient.apiService.verifyKey(request)
            val body = response.body()
            val data = body?.data

            // All four must hold; an HTTP error, missing body, success=false or missing data goes
            // to the rejection dialog.
            if (response.isSuccessful && body != null && body.success && data != null) {
                // A key without days left is refused here: the session is not saved.
                if (data.expires_days <= 0) {
                    // The buttons are re-enabled because this path does not log in.
                    resetLoginButtons(this)
                    val dialog = AlertDialog.Builder(this)
                        .setTitle("⏰ Licencia expirada")
                        .setMessage("Tu licencia ha expirado. Renueva para seguir disfrutando de la tienda.")
                        .setPositiveButton("Renovar", null)
                        .setNegativeButton("Cancelar", LoginDialogClickListener(this, 0))
                        .setNeutralButton("Salir", LoginDialogClickListener(this, 3))
                        .show()
                    // Set after show so that the button runs its own listener and the dialog stays
                    // open, instead of closing on its own.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(LoginDialogButtonListener(dialog, this, 0))
                    return
                }

                // The session is saved before the dialog, so it exists even if the user never
                // presses a button.
                sessionManager.saveSession(
                    userId = data.user_id,
                    username = data.username,
                    email = data.email,
                    token = data.token,
                    licenseKey = data.key,
                    expirationDays = data.expires_days,
                    expiresAt = data.expires_at,
                    gamesAllowed = data.games_allowed
                )
                SecureLog.d("LoginActivity", "✅ Login exitoso: ${data.username}")

                val dialog = AlertDialog.Builder(this)
                    .setTitle("✅ Licencia activada")
                    .setMessage("Bienvenido ${data.username}\nDías restantes: ${data.expires_days}")
                    .setCancelable(false)
                    .setPositiveButton("Continuar", null)
                    .setNeutralButton("Guardar licencia", ExportClickListener(this, data, 0))
                    .show()
                // Same pattern: this listener, not the builder, decides when the dialog closes.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(LoginDialogButtonListener(dialog, this, 1))
            } else {
                // The server's own message is shown; the user can retry or buy a licence.
                val message = body?.message ?: "Error del servidor (${response.code()})"
                // Falls back to the HTTP code when the body carries no message, for example "Error
                // del servidor (500)".
                SecureLog.w("LoginActivity", "❌ Login rechazado: $message")
                resetLoginButtons(this)
                val dialog = AlertDialog.Builder(this)
                    .setTitle("❌ KEY no válida")
                    .setMessage(message)
                    .setPositiveButton("Reintentar", LoginDialogClickListener(this, 1))
                    .setNegativeButton("Comprar licencia", null)
                    .show()
                // The negative button gets a listener only after show, as with the positive ones
                // above.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(LoginDialogButtonListener(dialog, this, 4))
            }
        } catch (e: Exception) {
            SecureLog.e("LoginActivity", "❌ Error de conexión: ${e.message}")
            // A network or parsing failure also re-enables the buttons and shows the error text.
            resetLoginButtons(this)
            Toast.makeText(this, "❌ Error de conexión: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Unlike key login, this method sets the loading state itself.
     */
    suspend fun performSocialLogin(provider: String, email: String, name: String, providerId: String, avatar: String?) {
        setLoadingState()
        try {
            val request = SocialLoginRequest(
                provider = provider,
                email = email,
                name = name,
                oauthId = providerId,
                profileImage = avatar,
                hwid = HWIDHelper.getDeviceHWID(this),
                hwidNoAndroid = HWIDHelper.getDeviceHWIDWithoutAndroidId()
            )
            // This call returns the parsed body directly, so an HTTP error arrives as an exception
            // and is caught below.
            val response = RetrofitClient.apiService.socialLogin(request)
            val data = response.data

            // Only a success flag with data present logs in; anything else shows the server's
            // message.
            if (response.success && data != null) {
                // The social answer carries no token; the licence fields come as the server sent them.
                sessionManager.saveSession(
                    userId = data.user_id,
                    username = data.username,
                    email = data.email,
                    token = "",
                    licenseKey = data.license_key ?: "",
                    expirationDays = data.days_remaining,
                    expiresAt = data.expires_at_timestamp
                )
                SecureLog.d("LoginActivity", "✅ Login social exitoso: ${data.username}")
                Toast.makeText(this, "✅ Bienvenido ${data.username}", Toast.LENGTH_SHORT).show()
                // No dialog here, unlike key login: the store opens at once.
                goToMain()
            } else {
                resetLoginButtons(this)
                Toast.makeText(this, "❌ ${response.message}", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            SecureLog.e("LoginActivity", "❌ Error login social: ${e.message}")
            resetLoginButtons(this)
            Toast.makeText(this, "❌ Error de conexión: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    suspend fun performRecovery() {
        try {
            // Looks up the licence by the full HWID alone.
            val response = RetrofitClient.apiService.recoverKey(RecoverKeyRequest(HWIDHelper.getDeviceHWID(this)))
            val body = response.body()
            val data = body?.data

            if (response.isSuccessful && body != null && body.success && data != null) {
                // The recovered key is put in the field and logged in with after a short pause.
                Toast.makeText(this, "✅ Licencia encontrada", Toast.LENGTH_SHORT).show()
                binding.etUsername.setText(data.key)
                // Runs on the main looper 500 ms later.
                Handler(Looper.getMainLooper()).postDelayed(DeferredActionRunnable(this, data.key, 1), 500)
            } else {
                // The server's message is shown if present, otherwise the HTTP code.
                AlertDialog.Builder(this)
                    .setTitle("🔍 Sin resultados")
                    .setMessage(body?.message ?: "Error del servidor (${response.code()})")
                    .setPositiveButton("OK", null)
                    .show()
            }
        } catch (e: Exception) {
            SecureLog.e("LoginActivity", "❌ Error recuperando licencia: ${e.message}")
            Toast.makeText(this, "❌ Error de conexión: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    fun goToMain() {
        // finish removes the login screen, so Back from the store does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /** Shrinks the view briefly; ButtonResetRunnable brings it back. */
        fun animatePress(view: View) {
            // Scales to 95% over 100 ms; the end action runs once the shrink finishes.
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                .withEndAction(ButtonResetRunnable(view, 0)).start()
        }

        fun resetLoginButtons(activity: LoginActivity) {
            activity.binding.btnLogin.isEnabled = true
            activity.binding.btnGoogleLogin.isEnabled = true
            activity.binding.btnLogin.setText(R.string.login_button)
            // Work on the buttons is posted, so it runs after the enabled state and text set
            // above.
            activity.binding.btnLogin.post(LoginBindingRunnable(activity, 0))
            activity.binding.btnGoogleLogin.post(LoginBindingRunnable(activity, 1))
        }

        /** Writes the licence file for the activated key, then goes on to the store. */
        fun generateLicense(activity: LoginActivity, keyData: KeyData) {
            // Uses the KeyData returned from the verified login, the same values that were saved
            // to the session.
            LicenseFileGenerator.generateLicenseFile(
                context = activity,
                userId = keyData.user_id,
                username = keyData.username,
                licenseKey = keyData.key,
                token = keyData.token,
                daysRemaining = keyData.expires_days,
                expiresAt = keyData.expires_at
            )
            Toast.makeText(activity, "✅ Licencia guardada", Toast.LENGTH_SHORT).show()
            activity.goToMain()
        }
    }
}
