/*
 * Shows the signed-in user's name, email, plan and license state, and keeps them in line with the
 * server. On view creation it may first refresh a placeholder username through a social-login
 * call. It then runs loadUserInfo, which verifies the stored license key, saves the fresh session,
 * and calls bindUserInfo, which in turn calls displayLicenseInfo. displayLicenseInfo may start a
 * per-second countdown. The view binding is cleared in onDestroyView while coroutines in
 * lifecycleScope can still finish, so every late UI write must cope with a null binding. Menu and
 * social buttons hand their clicks to ProfileClickListener and LicenseCopyClickListener,
 * identified by numeric codes.
 */
package com.brasavio.store.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.brasavio.store.R
import com.brasavio.store.data.api.KeyVerifyRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.api.ResetHWIDRequest
import com.brasavio.store.data.models.SocialLoginRequest
import com.brasavio.store.databinding.FragmentProfileBinding
import com.brasavio.store.security.HWIDHelper
import com.brasavio.store.security.LicenseFileGenerator
import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.utils.AppConfigManager
import com.brasavio.store.utils.SessionManager

import kotlinx.coroutines.launch

/**
 * ProfileFragment - Simple profile view with user info and menu options
 */
class ProfileFragment : Fragment() {

    /**
     * Holds the binding from onCreateView to onDestroyView and is null outside that window.
     * Coroutine and timer callbacks that finish later reach it through a null check, or through a
     * try/catch that falls back to resetToDefaults, which returns early when it is null.
     */
    private var binding: FragmentProfileBinding? = null
    /**
     * Set in onViewCreated. onResume and every click path read it and depend on that having run
     * first; the fragment lifecycle calls onViewCreated before onResume.
     */
    lateinit var sessionManager: SessionManager
    /**
     * At most one countdown runs. displayLicenseInfo and onDestroyView cancel the current one
     * before it is replaced or the view goes away.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before loadUserInfo, the click listeners or onResume touch session data.
        sessionManager = SessionManager(requireContext())

        // Si el username es vacío o genérico, refrescar silenciosamente desde el servidor
        val cachedUsername = sessionManager.getUsername()
        val email = sessionManager.getEmail()
        if (cachedUsername.isEmpty() || cachedUsername == "Usuario" ||
            cachedUsername == email.substringBefore('@')
        ) {
            if (email.isNotEmpty()) {
                // Runs alongside the immediate loadUserInfo below. The screen first shows cached
                // data and is rebound if a better name arrives.
                lifecycleScope.launch {
                    try {
                        // Only the email and the two device HWIDs carry data here. Name and
                        // oauthId are sent empty, and the call is used only to read back the
                        // username the server holds for that email.
                        val request = SocialLoginRequest(
                            provider = "google",
                            email = email,
                            name = "",
                            oauthId = "",
                            profileImage = null,
                            hwid = HWIDHelper.getDeviceHWID(requireContext()),
                            hwidNoAndroid = HWIDHelper.getDeviceHWIDWithoutAndroidId()
                        )
                        // socialLogin returns the parsed body directly. verifyKey in loadUserInfo
                        // returns a Response wrapper whose HTTP code is checked.
                        val response = RetrofitClient.apiService.socialLogin(request)
                        val data = response.data
                        // Saves only a non-empty name that differs from the cached one. A repeat
                        // refresh that returns the same name therefore causes no extra save or
                        // reload.
                        if (response.success && data != null && data.username != cachedUsername && data.username.isNotEmpty()) {
                            // Every field except username is copied back from the current session,
                            // so only the name changes.
                            sessionManager.saveSession(
                                userId = sessionManager.getUserId(),
                                username = data.username,
                                email = sessionManager.getEmail(),
                                token = "",
                                licenseKey = sessionManager.getLicenseKey(),
                                expirationDays = sessionManager.getDaysRemaining(),
                                expiresAt = sessionManager.getExpiresAt(),
                                gamesAllowed = sessionManager.getGamesAllowed()
                            )
                            // Triggers a second license verification and a rebind, so the new name
                            // reaches tvUserName.
                            loadUserInfo()
                        }
                    } catch (e: Exception) {
                        // Failures are only logged, and the cached name stays on screen.
                        Log.d("ProfileFragment", "Username refresh: ${e.message}")
                    }
                }
            }
        }
        
        // Cargar información del usuario
        loadUserInfo()
        
        // Configurar clics en los botones de menú
        binding!!.btnEditProfile.setOnClickListener {
            // Deshabilitado temporalmente
        }
        
        // Code 1 goes to the device-reset handler, which reads the reset cooldown from
        // "profile_prefs" and can end in performDeviceReset.
        binding!!.btnResetDevice.setOnClickListener(ProfileClickListener(this, 1))
        
        binding!!.btnSupport.setOnClickListener {
            // Deshabilitado temporalmente
        }
        
        binding!!.btnLogout.setOnClickListener(ProfileClickListener(this, 3))

        // Planes de suscripción
        binding!!.tvUserPlan.setOnClickListener(ProfileClickListener(this, 0))
        
        // Configurar links sociales (solo mostrar los que tienen valor)
        val socialLinks = AppConfigManager.getSocialLinks()
        
        // Each social button is shown or hidden from the remote config. When getSocialLinks()
        // returns null, all four are hidden.
        setupSocialLink(binding!!.btnYoutube, socialLinks?.youtube)
        setupSocialLink(binding!!.btnWhatsapp, socialLinks?.whatsapp)
        setupSocialLink(binding!!.btnFacebook, socialLinks?.facebook)
        setupSocialLink(binding!!.btnTelegram, socialLinks?.telegram)
        
        // Discord - siempre abre el canal directamente
        // Discord always reads its URL from a string resource, not from the remote config.
        binding!!.btnSocialDiscord.setOnClickListener(LicenseCopyClickListener(this, getString(R.string.discord_channel_url), 1))
    }

    /**
     * Carga información del usuario desde SharedPreferences y la API en segundo plano
     */
    private fun loadUserInfo() {
        // Without a session, no server call is made and the view shows the default placeholder
        // values.
        if (!sessionManager.isLoggedIn()) {
            resetToDefaults()
            return
        }

        // Validación en segundo plano: verificar con el servidor
        val licenseKey = sessionManager.getLicenseKey()
        // Only a stored key can be verified. Without one, the locally saved session is shown as it
        // stands.
        if (licenseKey.isNotEmpty()) {
            lifecycleScope.launch {
                try {
                    // Both HWID forms go to the server, so it can match the device whether or not
                    // the Android ID is part of the identifier.
                    val hwid = HWIDHelper.getDeviceHWID(requireContext())
                    val hwidNoAndroid = HWIDHelper.getDeviceHWIDWithoutAndroidId()
                    val request = KeyVerifyRequest(licenseKey = licenseKey, hwid = hwid, hwidNoAndroid = hwidNoAndroid)
                    val response = RetrofitClient.apiService.verifyKey(request)
                    val httpCode = response.code()
                    val body = response.body()

                    // A reply the server answered counts as a valid license only when the code is
                    // 2xx, the body is present, success is true and data is set. Any other answer
                    // logs the user out. A thrown exception, such as a network failure, goes to
                    // the catch block and keeps local data instead.
                    if (httpCode in 200..299 && body != null && body.success && body.data != null) {
                        val d = body.data!!
                        
                        // Verificar si los días son 0 - licencia sin vigencia
                        if (d.expires_days <= 0) {
                            Log.d("ProfileFragment", "Servidor reporta 0 d\u00edas - licencia sin vigencia")
                            sessionManager.logout()
                            resetToDefaults()
                            return@launch
                        }
                        
                        // Picks the absolute expiry time. The server's expires_at wins when
                        // positive. Otherwise a finite day count is turned into a timestamp. A
                        // count of 9999 or more means no expiry and is stored as 0.
                        val computedExpiresAt = when {
                            d.expires_at > 0 -> d.expires_at
                            // The day count is converted to Long before multiplying, because 30
                            // days is 2,592,000,000 ms, which exceeds Int's 2,147,483,647.
                            // Example: 5 days gives now + 432,000,000 ms.
                            d.expires_days < 9999 -> System.currentTimeMillis() + d.expires_days.toLong() * 24 * 60 * 60 * 1000
                            else -> 0L
                        }
                        // The server's values replace the whole session. An empty email from the
                        // server falls back to the stored one, so the email line does not vanish.
                        sessionManager.saveSession(
                            userId = d.user_id,
                            username = d.username,
                            email = d.email.ifEmpty { sessionManager.getEmail() },
                            token = d.token,
                            licenseKey = d.key,
                            expirationDays = d.expires_days,
                            expiresAt = computedExpiresAt,
                            gamesAllowed = d.games_allowed
                        )
                        // Persistir el .bin con los datos frescos
                        LicenseFileGenerator.generateLicenseFile(
                            context = requireContext(),
                            userId = d.user_id,
                            username = d.username,
                            licenseKey = d.key,
                            token = d.token,
                            daysRemaining = d.expires_days,
                            expiresAt = d.expires_at
                        )
                        // Refrescar UI con los datos del servidor
                        bindUserInfo()
                    } else {
                        // Licencia inválida en servidor
                        Log.d("ProfileFragment", "Licencia inv\u00e1lida en servidor - limpiando sesi\u00f3n")
                        sessionManager.logout()
                        resetToDefaults()
                    }
                } catch (e: Exception) {
                    // Being offline is not treated as a revoked license: the last saved session is
                    // displayed.
                    Log.d("ProfileFragment", "Error validando licencia (red): ${e.message} - mostrando datos locales")
                    // Mostrar los datos locales guardados
                    bindUserInfo()
                }
            }
        } else {
            bindUserInfo()
        }
    }

    /**
     * Muestra los datos de la sesión guardada en todas las vistas
     */
    private fun bindUserInfo() {
        try {
            val username = sessionManager.getUsername()
            val email = sessionManager.getEmail()

            // Nombre + email debajo (siempre mostrar ambos si existen)
            val displayName = if (username.isNotEmpty() && username != "Usuario") username
                              else if (email.isNotEmpty()) email.substringBefore('@')
                              else "Usuario"
            binding!!.tvUserName.text = displayName
            if (email.isNotEmpty()) {
                binding!!.tvUserDevice.text = email
                binding!!.tvUserDevice.visibility = View.VISIBLE
            } else {
                binding!!.tvUserDevice.visibility = View.GONE
            }

            // Plan VIP o Free
            val isVip = sessionManager.isVip()
            // The plan label and colour depend only on sessionManager.isVip(). License details are
            // then passed to displayLicenseInfo as a map built from the same session.
            binding!!.tvUserPlan.text = if (isVip) "\u2728 VIP Premium" else "\uD83D\uDC64 Usuario Free"
            binding!!.tvUserPlan.setTextColor(
                if (isVip) ContextCompat.getColor(requireContext(), R.color.success)
                else ContextCompat.getColor(requireContext(), R.color.text_secondary)
            )

            // D\u00edas restantes, icono y fecha de expiraci\u00f3n
            displayLicenseInfo(mapOf(
                "key" to sessionManager.getLicenseKey(),
                "username" to username,
                "expires_at" to sessionManager.getExpiresAt(),
                "days_remaining" to sessionManager.getDaysRemaining()
            ))
        } catch (e: Exception) {
            resetToDefaults()
        }
    }
    
    /**
     * Muestra la informaci\u00f3n de la licencia en la UI
     */
    @Suppress("UNCHECKED_CAST")
    private fun displayLicenseInfo(licenseData: Map<String, Any?>) {
        // Stops any earlier countdown first. Repeated loads from onResume or a refresh would
        // otherwise leave several timers writing to tvDaysRemaining.
        countDownTimer?.cancel()
        countDownTimer = null
        try {
            // Mostrar la KEY debajo del nombre del usuario
            val licenseKey = (licenseData["key"] as? String)?.ifEmpty { null } ?: "N/A"
            // Keys longer than 15 characters are cut. A 20-character key shows its first 15
            // characters followed by "...".
            binding!!.tvUserKey.text = if (licenseKey.length > 15) licenseKey.substring(0, 15) + "..." else licenseKey
            // Mostrar bot\u00f3n de copia solo si hay una KEY real
            if (licenseKey != "N/A" && !licenseKey.startsWith("VIP-WELCOME") && !licenseKey.startsWith("CUBAN-FREE24")) {
                binding!!.cardLicenseInfo.visibility = View.VISIBLE
                binding!!.tvLicenseKeyDisplay.text = licenseKey
                binding!!.btnCopyLicenseKey.setOnClickListener(LicenseCopyClickListener(this, licenseKey, 0))
            } else {
                binding!!.cardLicenseInfo.visibility = View.GONE
            }
            // A value that is not an Int, or a null one, reads as 0 days, and a value that is not
            // a Long reads as 0 expiry. Both lead to the expired or short-time branches below.
            val daysRemaining = (licenseData["days_remaining"] as? Int) ?: 0
            val expiresAt = (licenseData["expires_at"] as? Long) ?: 0L
            val now = System.currentTimeMillis()
            // The remaining milliseconds are computed only for a known expiry time. With no expiry
            // time set, timeLeft is 0 and the live countdown branch cannot be chosen.
            val timeLeft = if (expiresAt > 0) expiresAt - now else 0L
            when {
                // Branches are checked in order. 9999 or more days means unlimited, more than 3
                // shows the day count, 0 to 3 with time still left starts a live countdown, and
                // anything else is shown as expired.
                daysRemaining >= 9999 -> {
                    binding!!.tvDaysRemaining.text = "\u221e"
                    binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.success))
                    binding!!.tvExpiryDate.text = "Expira: Sin expiraci\u00f3n"
                    binding!!.ivStatus.text = "\u2705"
                }
                daysRemaining > 3 -> {
                    binding!!.tvDaysRemaining.text = daysRemaining.toString()
                    when {
                        // Colour bands: over 30 days is green, 8 to 30 days is orange, and 4 to 7
                        // days uses the error colour.
                        daysRemaining > 30 -> {
                            binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.success))
                            binding!!.ivStatus.text = "\u2705"
                        }
                        daysRemaining > 7 -> {
                            binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark))
                            binding!!.ivStatus.text = "\u26A0\uFE0F"
                        }
                        else -> {
                            binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
                            binding!!.ivStatus.text = "\u26A0\uFE0F"
                        }
                    }
                    if (expiresAt > 0) {
                        val dateFormat = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale("es", "ES"))
                        binding!!.tvExpiryDate.text = "Expira: " + dateFormat.format(java.util.Date(expiresAt))
                    }
                }
                daysRemaining in 0..3 && expiresAt > 0 && timeLeft > 0 -> {
                    binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
                    binding!!.ivStatus.text = "\u23F0"
                    // Mostrar fecha+hora exacta de expiraci\u00f3n
                    val dateFormat = java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale("es", "ES"))
                    binding!!.tvExpiryDate.text = "Expira: ${dateFormat.format(java.util.Date(expiresAt))}"
                    // Iniciar countdown en tiempo real
                    updateRemainingTime(timeLeft)
                    // Counts down exactly timeLeft in 1-second ticks. Each tick rewrites
                    // tvDaysRemaining with an hours/minutes/seconds string in place of a day
                    // count.
                    countDownTimer = object : android.os.CountDownTimer(timeLeft, 1000) {
                        override fun onTick(millisLeft: Long) { updateRemainingTime(millisLeft) }
                        // Uses binding?.let, because the timer can finish after onDestroyView has
                        // nulled the binding.
                        override fun onFinish() {
                            binding?.let {
                                it.tvDaysRemaining.text = "Expirado"
                                it.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
                                it.ivStatus.text = "\u274C"
                                it.tvExpiryDate.text = "Expira: Expirado"
                            }
                        }
                    }.start()
                }
                else -> {
                    // Covers negative day counts, and 0 to 3 days when there is no expiry time or
                    // the expiry time has already passed.
                    binding!!.tvDaysRemaining.text = "0"
                    binding!!.tvDaysRemaining.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
                    binding!!.ivStatus.text = "\u274C"
                    if (expiresAt > 0) {
                        // Whole days since expiry, rounded down. An expiry 2.5 days ago gives
                        // 216,000,000 / 86,400,000 = 2, shown as "hace 2 días". Less than a full
                        // day gives 0 and is shown as "(hoy)".
                        val daysExpired = (-(expiresAt - now) / (1000L * 60 * 60 * 24)).toInt()
                        val dateFormat = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale("es", "ES"))
                        val dateStr = dateFormat.format(java.util.Date(expiresAt))
                        binding!!.tvExpiryDate.text = if (daysExpired <= 0) "Expir\u00f3: $dateStr (hoy)" else "Expir\u00f3: $dateStr (hace $daysExpired d\u00edas)"
                    } else {
                        binding!!.tvExpiryDate.text = "Expira: Expirado"
                    }
                }
            }
        } catch (e: Exception) {
            resetToDefaults()
        }
    }

    /**
     * Actualiza la vista de tiempo restante (llamado cada segundo por CountDownTimer)
     */
    private fun updateRemainingTime(millisLeft: Long) {
        // Called from timer ticks that may outlive the view, so it stops quietly when the binding
        // is gone.
        val b = binding ?: return
        // Hours are not capped at 24, because this path only runs for at most a few days. Example:
        // 3,725,000 ms gives 1 hour, 125,000 ms left, which is 2 minutes and 5 seconds.
        val hours = (millisLeft / (1000 * 60 * 60)).toInt()
        val minutes = ((millisLeft % (1000 * 60 * 60)) / (1000 * 60)).toInt()
        val seconds = ((millisLeft % (1000 * 60)) / 1000).toInt()
        // Drops leading zero units. 3,725,000 ms shows "1h 02m 05s", 65,000 ms shows "1m 05s", and
        // 9,000 ms shows "9s".
        val timeStr = if (hours > 0) {
            String.format("%dh %02dm %02ds", hours, minutes, seconds)
        } else if (minutes > 0) {
            String.format("%dm %02ds", minutes, seconds)
        } else {
            "${seconds}s"
        }
        b.tvDaysRemaining.text = timeStr
    }
    
    /**
     * Abre un link externo
     */
    fun openLink(url: String) {
        try {
            // Any failure to start the view activity, such as no app handling the URI, is caught
            // and turned into a short toast.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "No se pudo abrir el enlace", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the countdown before the binding is dropped. A running timer would otherwise
        // keep ticking after the view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        // Clearing the binding here is what the null checks in the async callbacks guard against.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Verificar que la sesión sigue siendo válida al volver al perfil
        if (sessionManager.isLoggedIn()) {
            // Re-verifies on every return to the screen, but only for a logged-in session with a
            // stored key. Other sessions keep what is already displayed.
            val licenseKey = sessionManager.getLicenseKey()
            if (licenseKey.isNotEmpty()) {
                loadUserInfo()
            }
        }
    }

    /**
     * Configura un link social - lo muestra si tiene valor, lo oculta si está vacío
     */
    private fun setupSocialLink(button: CardView, url: String?) {
        // A null, empty or whitespace-only URL hides the button. A real URL is passed to
        // LicenseCopyClickListener with code 1, the same code the Discord button uses.
        if (!url.isNullOrBlank()) {
            button.visibility = View.VISIBLE
            button.setOnClickListener(LicenseCopyClickListener(this, url, 1))
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * Resetea los datos del dispositivo
     */
    private fun resetDevice() {
        val context = requireContext()
        // Reset timestamps are kept in "profile_prefs", where ProfileClickListener reads the
        // cooldown. Only the "store" reset type is reachable from this screen.
        val prefs = context.getSharedPreferences("profile_prefs", Context.MODE_PRIVATE)
        performDeviceReset(prefs, "store")
    }

    /**
     * Solicita al servidor el reseteo del HWID del tipo indicado
     */
    fun performDeviceReset(prefs: SharedPreferences, resetType: String) {
        // Usar la KEY de la sesión local
        val licenseKey = sessionManager.getLicenseKey()
        // Nothing is sent without a locally stored key, and the user gets a toast instead.
        if (licenseKey.isEmpty()) {
            Toast.makeText(context, "\u274C No se encontr\u00f3 tu licencia", Toast.LENGTH_SHORT).show()
            return
        }

        // Any resetType other than "store" gets the second progress message.
        val progressMsg = if (resetType == "store") "Reseteando Cuban Store..." else "Reseteando Free Fire..."

        // The progress dialog cannot be cancelled, so it stays up until the request returns or
        // throws. Both paths dismiss it.
        val progressDialog = AlertDialog.Builder(requireContext())
            .setMessage(progressMsg)
            .setCancelable(false)
            .create()
        progressDialog.show()

        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.resetHWID(ResetHWIDRequest(key = licenseKey, type = resetType))
                progressDialog.dismiss()

                if (response.isSuccessful && response.body()?.success == true) {
                    // Guardar timestamp del reset
                    prefs.edit().putLong("last_reset_time", System.currentTimeMillis()).apply()
                    Toast.makeText(context, "\u2705 ${response.body()?.message}", Toast.LENGTH_LONG).show()
                    // A "store" reset ends the session and opens the login screen. Other reset
                    // types keep the session and only reload the license info.
                    if (resetType == "store") {
                        // Cerrar sesi\u00f3n y volver al login
                        sessionManager.logout()
                        val loginIntent = android.content.Intent(
                            requireContext(),
                            com.brasavio.store.ui.LoginActivity::class.java
                        ).apply {
                            // NEW_TASK together with CLEAR_TASK removes the current activity
                            // stack. The user therefore cannot go back to this profile after the
                            // session is gone.
                            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(loginIntent)
                    } else {
                        loadUserInfo()
                    }
                } else {
                    // Retrofit gives a null body for non-2xx replies, so those fall back to the
                    // generic message. Server-side refusals can carry a message and data.
                    val errorMsg = response.body()?.message ?: "Error al resetear"
                    val data = response.body()?.data
                    val hoursRemaining = data?.hours_remaining
                    // Appends the wait time only when the server reports more than 0 hours. For
                    // example, 5 hours adds "Tiempo restante: 5 horas" under the message.
                    val fullMsg = if (hoursRemaining != null && hoursRemaining > 0) {
                        "$errorMsg\n\nTiempo restante: $hoursRemaining horas"
                    } else {
                        errorMsg
                    }
                    AlertDialog.Builder(requireContext())
                        .setTitle("\u23F1\uFE0F No disponible")
                        .setMessage(fullMsg)
                        .setPositiveButton("OK", null)
                        .show()
                }
            } catch (e: Exception) {
                // Network or parse errors only close the dialog and show the exception text. The
                // session and saved reset time stay unchanged.
                progressDialog.dismiss()
                Toast.makeText(context, "\u274C Error de conexi\u00f3n: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Cierra sesi\u00f3n y vuelve al LoginActivity
     */
    private fun logout() {
        // Nothing is cleared until the user confirms in the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle("Cerrar sesi\u00f3n")
            .setMessage("\u00bfEst\u00e1s seguro de que quieres cerrar sesi\u00f3n?")
            .setPositiveButton("Si") { _, _ ->
                sessionManager.logout()
                val intent = Intent(requireContext(), LoginActivity::class.java).apply {
                    // Same flags as after a store reset, so the old stack is discarded and the app
                    // starts again from login.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Puts every profile field back to its logged-out placeholder. It is used when there is no
     * session, when the license is rejected, and when binding throws.
     */
    private fun resetToDefaults() {
        // A check that answers after onDestroyView finds no view to reset.
        if (binding == null) return
        binding!!.tvUserName.text = "Usuario"
        binding!!.tvUserDevice.visibility = View.GONE
        binding!!.tvUserPlan.text = "\uD83D\uDC64 Usuario Free"
        binding!!.tvUserPlan.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
        binding!!.tvDaysRemaining.text = "0"
        binding!!.tvExpiryDate.text = "Expira: ---"
        binding!!.tvUserKey.text = "---"
        binding!!.cardLicenseInfo.visibility = View.GONE
        binding!!.ivStatus.text = "\u274C"
    }
}
