/*
 * Runs SplashActivity to its end against StubServer and checks where it goes: LoginActivity
 * without a saved session, and MainActivity with one. It also checks that
 * LanguageDetector.setLanguage changes the application's resource locale.
 */
package com.brasavio.store.start

import android.os.Looper
import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.ui.SplashActivity
import com.brasavio.store.utils.LanguageDetector
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun server() {
        StubServer.ensureStarted()
    }

    private fun leaveSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.binding.tvVersion.text.startsWith("Versión"))
        // Four seconds of looper time are enough for the progress to reach 100% and for the
        // activity to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(splash.isFinishing)
        assertEquals("100%", splash.binding.progressText.text.toString())
        // Returns the class name of the activity the splash started, or null if it started none.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun chosenLanguageReachesTheResources() {
        val app = RuntimeEnvironment.getApplication()
        LanguageDetector.setLanguage(app, "es")
        assertEquals("es", app.resources.configuration.locales[0].language)
    }

    @Test
    fun splashLeavesForLoginWithoutSession() {
        assertEquals(LoginActivity::class.java.name, leaveSplash())
    }

    @Test
    fun splashLeavesForMainWithSession() {
        SessionManager(RuntimeEnvironment.getApplication()).saveSession(7, "ana", "ana@example.com", "t0k")
        assertEquals(MainActivity::class.java.name, leaveSplash())
    }
}
