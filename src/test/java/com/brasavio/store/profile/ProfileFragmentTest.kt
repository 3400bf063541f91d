/*
 * Tests ProfileFragment hosted by showIn, with sessions written through SessionManager and the
 * network answered by StubServer. Each test saves a session before showing the fragment, because
 * the fragment reads the session when its view is built. It then checks the shown name, plan and
 * licence card, or the dialogs and intents that follow a click. Keyed sessions are sent to the
 * licence server, which refuses the test keys, so the key card is only seen inside offline; a
 * refusal logs the user out and deletes the licence file. Tests that read social links or plans
 * fetch AppConfigManager's config first.
 */
package com.brasavio.store.profile

import com.brasavio.store.leaveAndSettle
import com.brasavio.store.showIn
import com.brasavio.store.waitUntil
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.security.LicenseFileGenerator
import com.brasavio.store.ui.LoginActivity
import com.brasavio.store.ui.fragments.ProfileFragment
import com.brasavio.store.utils.AppConfigManager
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built anew on each access; the tests rely on every instance seeing the session saved through
     * another one.
     */
    private val session get() = SessionManager(app)
    /**
     * One fragment per test, since JUnit creates a new test instance for each test method.
     */
    private val fragment = ProfileFragment()
    private val view get() = fragment.requireView()
    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Before
    fun server() {
        StubServer.ensureStarted()
    }

    /**
     * A session with no licence key, which the fragment shows as the free plan with the key card
     * hidden.
     */
    private fun signInFree() = session.saveSession(7, "Ana", "ana@example.com", "t0k")

    @Test
    fun freeUserSeesFreePlanAndNoKeyCard() {
        signInFree()
        showIn(fragment)
        idle()
        assertEquals("Ana", text(R.id.tvUserName))
        assertEquals("ana@example.com", text(R.id.tvUserDevice))
        assertEquals("\uD83D\uDC64 Usuario Free", text(R.id.tvUserPlan))
        assertEquals(View.GONE, view.findViewById<View>(R.id.cardLicenseInfo).visibility)
    }

    @Test
    fun blankUsernameIsRefreshedFromSocialLogin() {
        session.saveSession(8, "", "refresco@example.com", "t0k")
        showIn(fragment)
        waitUntil("username refresh", 15_000) { session.getUsername() == "refresco" }
        idle()
        assertEquals("refresco", text(R.id.tvUserName))
    }

    @Test
    fun keyedSessionIsRefusedByLicenceServerAndLoggedOut() {
        session.saveSession(9, "Carlos", "carlos@example.com", "t0k", licenseKey = "KEY-TEST-0001", expirationDays = 30)
        // A matching licence file is written too, so the test can show that the refusal deletes
        // it.
        LicenseFileGenerator.generateLicenseFile(app, 9, "Carlos", "KEY-TEST-0001", "t0k", 30, 0L)
        showIn(fragment)
        // The refusal arrives off the main thread and clears the session; the fields then fall
        // back to the defaults asserted below.
        waitUntil("licence refusal", 15_000) { !session.isLoggedIn() }
        idle()
        assertEquals("Usuario", text(R.id.tvUserName))
        assertEquals("\uD83D\uDC64 Usuario Free", text(R.id.tvUserPlan))
        assertEquals(View.GONE, view.findViewById<View>(R.id.cardLicenseInfo).visibility)
        assertFalse(File(app.filesDir, "brasavio.cm").exists())
    }

    @Test
    fun leavingWhileLicenceIsChecked_noCrash() {
        session.saveSession(9, "Carlos", "carlos@example.com", "t0k", licenseKey = "KEY-TEST-0001", expirationDays = 30)
        showIn(fragment)
        // The fragment is taken away while the licence check may still be running and the check is
        // let finish; the refused key still ends the session.
        leaveAndSettle(fragment)
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun offlineKeyedSessionShowsKeyCardAndCopiesKey() = offline {
        session.saveSession(9, "Carlos", "carlos@example.com", "t0k", licenseKey = "KEY-TEST-0001", expirationDays = 30)
        showIn(fragment)
        waitUntil("local licence shown", 15_000) { view.findViewById<View>(R.id.cardLicenseInfo).visibility == View.VISIBLE }
        // The pause and idle let work still queued after the card turns visible, such as the plan
        // label, reach the views before the asserts.
        Thread.sleep(300)
        idle()
        assertEquals("\u2728 VIP Premium", text(R.id.tvUserPlan))
        assertEquals("KEY-TEST-0001", text(R.id.tvLicenseKeyDisplay))
        view.findViewById<View>(R.id.btnCopyLicenseKey).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("KEY-TEST-0001", clip.getItemAt(0).text.toString())
        assertEquals("✅ Licencia copiada al portapapeles", ShadowToast.getTextOfLatestToast())
        assertTrue(session.isLoggedIn())
    }

    @Test
    fun logoutAsksThenOpensLogin() {
        signInFree()
        val activity = showIn(fragment)
        view.findViewById<View>(R.id.btnLogout).performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(session.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun socialLinksFromConfigOpenInBrowser() {
        // runBlocking makes the config, which holds the social links and plans read below, loaded
        // before the fragment is shown.
        runBlocking { AppConfigManager.fetchConfig() }
        signInFree()
        val activity = showIn(fragment)
        // With this config Facebook's button stays hidden, while YouTube's opens the URL the
        // config gives.
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnFacebook).visibility)
        view.findViewById<View>(R.id.btnYoutube).performClick()
        assertEquals("https://www.youtube.com/@appstore.example", shadowOf(activity).nextStartedActivity.dataString)
        view.findViewById<View>(R.id.btnSocialDiscord).performClick()
        // Discord's link comes from the string resources rather than from the config.
        assertEquals(app.getString(R.string.discord_channel_url), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun subscriptionDialogShowsPlansThenOpensStore() {
        runBlocking { AppConfigManager.fetchConfig() }
        signInFree()
        val activity = showIn(fragment)
        view.findViewById<View>(R.id.tvUserPlan).performClick()
        val dialog = latestAlert()
        // The fetched config lists two plans; the store button opens the subscription page and
        // closes the dialog.
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.rv_plans)!!.adapter!!.itemCount)
        dialog.findViewById<View>(R.id.btn_go_store)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://appstore.example/subscription.php", intent.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deviceResetShowsServerRefusal() {
        signInFree()
        showIn(fragment)
        idle()
        // The key is saved after the fragment is shown, so the reset request carries
        // KEY-TEST-0002, and the server's refusal text comes back in a new dialog.
        session.saveSession(7, "Ana", "ana@example.com", "t0k", licenseKey = "KEY-TEST-0002", expirationDays = 30)
        view.findViewById<View>(R.id.btnResetDevice).performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        waitUntil("refusal dialog", 15_000) { latestAlert().findViewById<TextView>(android.R.id.message)?.text == "Clave no válida" }
    }
}
