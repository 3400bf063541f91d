/*
 * Drives the login flow under Robolectric against StubServer, from the splash screen through the
 * key, license purchase, license recovery, Google and Discord options. Asynchronous answers are
 * awaited with waitFor, which idles the main looper between short real sleeps until a condition
 * holds or ten seconds pass. Server refusals are read from the message view of the newest dialog,
 * and session state is checked afterwards through SessionManager on the test's application.
 */
package com.brasavio.store.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.ui.SplashActivity
import com.brasavio.store.utils.AppConfigManager
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Read from RuntimeEnvironment on every access, so it is the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.ensureStarted()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // check throws IllegalStateException, naming what was awaited, once ten seconds have
            // passed.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Returns null when there is no dialog or the dialog has no standard message view.
     */
    private fun message(dialog: Dialog?) = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun splashWithoutSessionOpensLoginWhichChecksTheKeyFormat() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Four seconds of looper time lets the splash's delayed navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // LoginActivity is built from the intent the splash started, so its extras reach the
        // screen.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()

        // With the field empty, the screen only asks for a key.
        activity.binding.btnLogin.performClick()
        assertEquals("Ingresa tu KEY", ShadowToast.getTextOfLatestToast())
        activity.binding.etUsername.setText("abc123")
        // "abc123" fails the local format check, so nothing is sent and the button stays enabled.
        activity.binding.btnLogin.performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Formato de KEY inválido"))
        assertTrue(activity.binding.btnLogin.isEnabled)
    }

    @Test
    fun wellFormedKeyIsSentAndTheRefusalShown() {
        val activity = login()
        // The surrounding spaces must not stop the key from being sent; the awaited dialog is the
        // server's refusal.
        activity.binding.etUsername.setText(" cuban-1234-abcd ")
        activity.binding.btnLogin.performClick()
        waitFor("refusal dialog") { message(ShadowDialog.getLatestDialog()) == "Clave no válida" }
        assertTrue(activity.binding.btnLogin.isEnabled)
        // A refused key leaves no session behind.
        assertFalse(SessionManager(app).isLoggedIn())
    }

    @Test
    fun buyDialogListsTheServersPlans() {
        val activity = login()
        // The plans come from the server's app config, so the dialog is opened only after
        // AppConfigManager holds them.
        waitFor("app config") { AppConfigManager.getSubscriptionPlans() != null }
        activity.binding.btnBuyLicense.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val rv = dialog.findViewById<RecyclerView>(R.id.rvSubscriptionPlans)
        // The server lists two plans, and the first shows as "Semanal" at "$2".
        assertEquals(2, rv.adapter!!.itemCount)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Semanal", first.findViewById<TextView>(R.id.planName).text.toString())
        assertEquals("$2", first.findViewById<TextView>(R.id.plan_price).text.toString())
        // "Later" dismisses the plan dialog.
        dialog.findViewById<TextView>(R.id.tvLater).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun recoveryAsksThenShowsTheRefusal() {
        val activity = login()
        activity.binding.btnRecoverLicense.performClick()
        // Recovery first asks for confirmation and sends nothing until the positive button is
        // pressed.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(message(confirm)!!.contains("licencia activa"))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("recovery answer") {
            message(ShadowDialog.getLatestDialog()) == "No hay ninguna clave registrada para este dispositivo"
        }
        // A device with no registered key gets no session.
        assertFalse(SessionManager(app).isLoggedIn())
    }

    private fun answerGoogleSignIn(activity: LoginActivity, result: Intent) {
        activity.binding.btnGoogleLogin.performClick()
        var signIn: Intent? = null
        // Polls until the sign-in activity has been started for a result; also keeps that intent
        // so it can be answered below.
        waitFor("sign-in screen") { shadowOf(activity).nextStartedActivityForResult?.intent?.also { signIn = it } != null }
        // Feeds the result back to the activity as if the sign-in screen had returned RESULT_OK.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result)
    }

    @Test
    fun googleSignInWithAnAccountReachesMainWithSession() {
        val activity = login()
        // Builds a signed-in account through the library's zaa factory; the email and name given
        // here are what the session must hold afterwards.
        val account = GoogleSignInAccount.zaa("g-42", null, "ana@example.com", "Ana", "Ana", null,
            null, Long.MAX_VALUE / 2, "obf-42", HashSet())
        // The account goes in the result intent under the key the sign-in client reads.
        answerGoogleSignIn(activity, Intent().putExtra("googleSignInAccount", account))
        // Finishing the login screen marks the move to the main screen.
        waitFor("main screen") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn())
        assertEquals("ana@example.com", session.getEmail())
        assertEquals("Ana", session.getUsername())
    }

    @Test
    fun cancelledGoogleSignInShowsItsMessage() {
        val activity = login()
        // A status the screen answers with its cancelled message, after which login stays open.
        answerGoogleSignIn(activity, Intent().putExtra("googleSignInStatus", Status(12501)))
        idle()
        assertEquals("❌ Login cancelado por el usuario", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun discordOpensTheAuthorisationPageInTheBrowser() {
        val activity = login()
        // Discord login opens a browser page rather than an in-app screen.
        activity.binding.btnDiscordLogin.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val uri: Uri = intent.data!!
        assertEquals("discord.com", uri.host)
        // client_id and redirect_uri come from the app's string resources, so changing those
        // resources changes the page opened.
        assertEquals(activity.getString(R.string.discord_client_id), uri.getQueryParameter("client_id"))
        assertEquals(activity.getString(R.string.discord_redirect_uri), uri.getQueryParameter("redirect_uri"))
        assertEquals("Completa el login en Discord y regresa a la app", ShadowToast.getTextOfLatestToast())
    }
}
