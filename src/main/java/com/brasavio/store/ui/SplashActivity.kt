/*
 * Shows the launch screen and, in onCreate, logs the detected phone language, initialises the
 * Retrofit client with the application context, creates the session manager, shows a stored
 * version number, starts an update check and a root request, then plays a timed entrance sequence.
 * Five particle views begin looping random drifts 150 ms apart, the logo and loading text fade and
 * slide in, and the loading text changes twice. Two SplashRunnable instances are posted to the
 * main looper, one at once and one after 3000 ms, and every timed step runs on the main thread.
 * onResume repeats an update check whenever the screen returns.
 */
package com.brasavio.store.ui

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.databinding.ActivitySplashBinding
import com.brasavio.store.security.RootManager
import com.brasavio.store.utils.LanguageDetector
import com.brasavio.store.utils.SessionManager
import com.brasavio.store.utils.UpdateChecker

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySplashBinding
    lateinit var sessionManager: SessionManager
    
    /**
     * Messages are read by fixed index in onCreate: index 1 at 300 ms and index 2 at 1500 ms.
     */
    val loadingMessages = listOf(
        "Inicializando sistemas...",
        "Cargando mods épicos...",
        "Preparando el arsenal...",
        "Verificando seguridad...",
        "Conectando servidores...",
        "Activando modo PRO...",
        "Desbloqueando contenido...",
        "Casi listo..."
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 🌍 Detectar idioma del teléfono
        val detectedLang = LanguageDetector.detectLanguage(this)
        val langName = LanguageDetector.getLanguageName(detectedLang)
        val langFlag = LanguageDetector.getLanguageFlag(detectedLang)
        
        Log.d("SplashActivity", "════════════════════════════════════════")
        Log.d("SplashActivity", "🌍 DETECCIÓN AUTOMÁTICA DE IDIOMA")
        Log.d("SplashActivity", "   Idioma detectado: $langFlag $langName (${detectedLang.uppercase()})")
        Log.d("SplashActivity", "════════════════════════════════════════")

        // Inicializar Retrofit con contexto
        RetrofitClient.init(applicationContext)
        
        // Inicializar SessionManager
        sessionManager = SessionManager(this)
        
        // 🔢 Mostrar versión dinámica del contador
        try {
            // Reads the counter from the "UpdateChecker" preferences file; with no stored value
            // the default 1 shows "Versión 1", the same text as the fallback below.
            val versionPrefs = getSharedPreferences("UpdateChecker", Context.MODE_PRIVATE)
            val currentVersionId = versionPrefs.getInt("current_version_id", 1)
            binding.tvVersion.text = "Versión $currentVersionId"
        } catch (e: Exception) {
            binding.tvVersion.text = "Versión 1"
        }
        
        // 🔄 Verificar actualizaciones
        UpdateChecker.checkForUpdates(this)

        // 🔐 Solicitar root
        RootManager.requestRoot { hasRoot ->
            Log.d("SplashActivity", if (hasRoot) "✅ Root disponible" else "ℹ️ Sin root")
        }

        // ✨ Animar partículas con delays variados
        val particles = listOf(
            binding.particle1, binding.particle2, binding.particle3,
            binding.particle4, binding.particle5
        )
        
        // The delay is index * 150 ms, so the five particles start at 0, 150, 300, 450 and 600 ms,
        // each with its own random ranges.
        particles.forEachIndexed { index, particle ->
            Handler(Looper.getMainLooper()).postDelayed({
                animateParticle(particle)
            }, index * 150L)
        }

        // 🎬 Animación del logo
        binding.logoImage.alpha = 0f
        // The hidden, raised start values are set before the animators start so the first frame
        // does not flash the logo in place; 400 ms delay plus 800 ms duration puts it at rest at
        // 1200 ms.
        binding.logoImage.translationY = -50f
        
        val logoFadeIn = ObjectAnimator.ofFloat(binding.logoImage, "alpha", 0f, 1f)
        logoFadeIn.duration = 800
        logoFadeIn.startDelay = 400
        logoFadeIn.start()

        val logoSlideDown = ObjectAnimator.ofFloat(binding.logoImage, "translationY", -50f, 0f)
        logoSlideDown.duration = 800
        logoSlideDown.startDelay = 400
        logoSlideDown.interpolator = DecelerateInterpolator()
        logoSlideDown.start()

        // 🎬 Animación del texto
        binding.loadingText.alpha = 0f
        // Same pattern for the text, starting 300 ms after the logo: 700 ms delay plus 800 ms
        // duration ends at 1500 ms.
        binding.loadingText.translationY = 30f
        
        val textFadeIn = ObjectAnimator.ofFloat(binding.loadingText, "alpha", 0f, 1f)
        textFadeIn.duration = 800
        textFadeIn.startDelay = 700
        textFadeIn.start()

        val textSlideUp = ObjectAnimator.ofFloat(binding.loadingText, "translationY", 30f, 0f)
        textSlideUp.duration = 800
        textSlideUp.startDelay = 700
        textSlideUp.interpolator = DecelerateInterpolator()
        textSlideUp.start()

        // ⚡ Actualizar mensajes de carga
        Handler(Looper.getMainLooper()).postDelayed({
            // At 300 ms the text is still transparent, because its fade starts at 700 ms, so this
            // is the first message the user sees.
            binding.loadingText.text = loadingMessages[1]
        }, 300)
        
        Handler(Looper.getMainLooper()).postDelayed({
            // At 1500 ms, the moment the text's fade and slide finish.
            binding.loadingText.text = loadingMessages[2]
        }, 1500)

        // post without a delay runs on the next main-loop pass, after onCreate returns; the second
        // argument, 0 here and 1 below, selects what SplashRunnable does.
        Handler(Looper.getMainLooper()).post(SplashRunnable(this, 0))
        // Leaves the splash once the last fade-in (2000 + 500 ms) has ended.
        Handler(Looper.getMainLooper()).postDelayed(SplashRunnable(this, 1), 3000)
    }
    
    /**
     * Also runs right after the first onCreate, so this check comes in addition to checkForUpdates
     * there.
     */
    override fun onResume() {
        super.onResume()
        
        // 🆕 Verificar actualizaciones cuando se vuelve a abrir la app
        UpdateChecker.checkAndShowUpdateIfNeeded(this)
    }

    /**
     * Each call draws fresh ranges and durations, so the loops drift out of phase: Y lasts 3000 to
     * 4999 ms, X 2500 to 4499 ms and alpha 2000 to 2999 ms; for example horizontalRange 30 gives
     * an X peak of -20 px.
     */
    private fun animateParticle(particle: View) {
        // Crear animaciones aleatorias
        val randomSeed = kotlin.random.Random
        val verticalRange = randomSeed.nextFloat() * 200
        val horizontalRange = randomSeed.nextFloat() * 100
        
        val animatorY = ObjectAnimator.ofFloat(particle, "translationY", 0f, verticalRange - 100f, 0f)
        animatorY.duration = 3000 + randomSeed.nextLong(2000)
        animatorY.repeatCount = ObjectAnimator.INFINITE
        animatorY.interpolator = AccelerateDecelerateInterpolator()
        
        val animatorX = ObjectAnimator.ofFloat(particle, "translationX", 0f, horizontalRange - 50f, 0f)
        animatorX.duration = 2500 + randomSeed.nextLong(2000)
        animatorX.repeatCount = ObjectAnimator.INFINITE
        animatorX.interpolator = AccelerateDecelerateInterpolator()
        
        // Agregar efecto de opacidad
        val animatorAlpha = ObjectAnimator.ofFloat(particle, "alpha", 0.3f, 1f, 0.3f)
        animatorAlpha.duration = 2000 + randomSeed.nextLong(1000)
        animatorAlpha.repeatCount = ObjectAnimator.INFINITE
        animatorAlpha.interpolator = LinearInterpolator()
        
        animatorY.start()
        animatorX.start()
        animatorAlpha.start()
    }

}
