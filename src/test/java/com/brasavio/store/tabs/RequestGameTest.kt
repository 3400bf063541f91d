/*
 * Tests RequestGameFragment, which sends Play Store links to StubServer as game requests and lists
 * the device's own requests. The device is identified by ANDROID_ID, set to a fresh random value
 * for each test, so each test starts with an empty list on the server. Submitting asks for
 * confirmation in an AlertDialog, while a bad link is refused in the form before any dialog or
 * request. Two tests take the fragment away while its list or a request is in flight.
 */
package com.brasavio.store.tabs

import com.brasavio.store.leaveAndSettle
import com.brasavio.store.showIn
import com.brasavio.store.waitUntil
import com.brasavio.store.showIn
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.ui.fragments.RequestGameFragment
import com.brasavio.stubs.StubServer
import java.util.UUID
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
class RequestGameTest {
    /**
     * A new UUID per test instance keeps requests left on the server by earlier tests out of this
     * test's counts.
     */
    private val hwid = "req-" + UUID.randomUUID()

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, hwid)
    }

    private fun open(): RequestGameFragment = RequestGameFragment().also { f ->
        showIn(f)
        // The empty state shows once the first load of the list, still empty for this device, has
        // come back.
        waitUntil("first load") { f.binding.emptyState.visibility == View.VISIBLE }
    }

    private fun fillAndSubmit(f: RequestGameFragment, link: String, comment: String) {
        f.binding.etPlayStoreLink.setText(link)
        f.binding.etComment.setText(comment)
        f.binding.btnSubmit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun twoRequestsSubmitted_appearAsPending() {
        val f = open()
        val links = listOf("https://play.google.com/store/apps/details?id=com.uno", "market://details?id=com.dos")
        for ((i, link) in links.withIndex()) {
            fillAndSubmit(f, link, "comentario $i")
            val confirm = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(confirm.isShowing)
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // After confirming, the test waits for the list to grow by one row, then expects the
            // link field cleared and the button enabled again.
            waitUntil("request ${i + 1} listed") { rows(f.binding.requestsList).size == i + 1 }
            assertEquals("", f.binding.etPlayStoreLink.text.toString())
            assertTrue(f.binding.btnSubmit.isEnabled)
        }
        assertEquals(View.GONE, f.binding.emptyState.visibility)
        val shown = rows(f.binding.requestsList)
        assertEquals(listOf("⏳ Pendiente", "⏳ Pendiente"), shown.map { it.findViewById<TextView>(R.id.status).text.toString() })
        // Newest first; a link over 50 characters is cut to 47 and "...".
        assertEquals(listOf(links[1], links[0].take(47) + "..."),
            shown.map { it.findViewById<TextView>(R.id.playStoreLink).text.toString() })
        assertEquals("comentario 1", shown[0].findViewById<TextView>(R.id.comment).text.toString())
        // The server's own count agrees with the two rows shown.
        assertEquals(2, runBlocking { RetrofitClient.apiService.getMyGameRequests(hwid).body()!!.total })
    }

    @Test
    fun leavingWhileListLoads_noCrash() = leaveAndSettle(RequestGameFragment().also { showIn(it) })

    @Test
    fun leavingWhileRequestIsSent_noCrash() {
        val f = open()
        // submitRequest is called directly, without the dialog, and the fragment is left at once;
        // the request still reaches the server exactly once.
        f.submitRequest("https://play.google.com/store/apps/details?id=com.tres", null)
        leaveAndSettle(f)
        assertEquals(1, runBlocking { RetrofitClient.apiService.getMyGameRequests(hwid).body()!!.total })
    }

    @Test
    fun badLinkRefused_nothingSent() {
        val f = open()
        // A link that isn't on the Play Store fails validation: the field error and a toast
        // appear, no dialog opens, and the server holds nothing for this device.
        fillAndSubmit(f, "https://example.com/juego", "")
        assertEquals("Enlace de Play Store inválido", f.binding.etPlayStoreLink.error.toString())
        assertEquals("Por favor ingresa un enlace válido de Google Play Store", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(0, runBlocking { RetrofitClient.apiService.getMyGameRequests(hwid).body()!!.total })
    }
}
