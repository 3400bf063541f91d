/*
 * Robolectric tests of the VPN toggle on a game's details screen. Before each test, the details
 * activity is opened for a game fetched from the stub server. Once both the draw-over-apps and VPN
 * permissions are held, the toggle opens a floating overlay. The overlay button then starts and
 * stops IndiaVpnService through "start" and "stop" intents. Permissions are faked with
 * ShadowSettings and ShadowVpnService, and each started-service intent is taken from the
 * application's shadow and run by hand. VpnDeviceBuilder replaces VpnService.Builder.establish;
 * its static flag and the overlay outlive a single test, so both are reset afterwards.
 */
package com.brasavio.store.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.services.IndiaVpnService
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.utils.ProxyPreferences
import com.brasavio.store.utils.VpnFloatingOverlay
import com.brasavio.stubs.StubServer
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class VpnToggleTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: GameDetailsActivity

    @Before
    fun openFreeFireDetails() {
        // LocalBroadcastManager keeps the first test's application: give this test's its own.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        StubServer.ensureStarted()
        // A real game record from the server is serialised with Gson into the extra the details
        // activity reads.
        val game = runBlocking { RetrofitClient.apiService.getGames() }.body()!!.data
            .first { it.package_name.contains("com.dts.freefiremax") }
        val intent = Intent(app, GameDetailsActivity::class.java).putExtra("extra_game", Gson().toJson(game))
        activity = Robolectric.buildActivity(GameDetailsActivity::class.java, intent).setup().get()
        // Runs queued main-thread work so everything the activity posted during setup finishes
        // before a test clicks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun closeOverlay() {
        // Both are static and would carry over into the next test in the same sandbox.
        VpnDeviceBuilder.canEstablish = false
        VpnFloatingOverlay.hide()
    }

    private fun overlay(): ViewGroup {
        val windowManager = app.getSystemService(WindowManager::class.java)
        // Picks the last window added through the WindowManager that holds the status text; throws
        // NoSuchElementException if no overlay was ever added.
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.last { it.findViewById<TextView>(R.id.tvVpnStatus) != null } as ViewGroup
    }

    private fun status() = overlay().findViewById<TextView>(R.id.tvVpnStatus).text.toString()

    /** Opens the overlay from the details screen's toggle, with both permissions granted. */
    private fun overlayButton(): TextView {
        ShadowSettings.setCanDrawOverlays(true)
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed,
        // i.e. the VPN permission is already held.
        ShadowVpnService.setPrepareResult(null)
        activity.binding.btnProxyToggle.performClick()
        return overlay().findViewById(R.id.btnVpnToggle)
    }

    @Test
    fun toggleAsksForVpnPermissionThenShowsOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        // A non-null prepare result means the consent dialog must be shown, so the toggle starts
        // it for result instead of opening the overlay.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        activity.binding.btnProxyToggle.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VpnFloatingOverlay.VPN_PERMISSION_REQUEST, request.requestCode)
        assertFalse(VpnFloatingOverlay.isShowing())

        ShadowVpnService.setPrepareResult(null)
        // Simulates the user approving the dialog while prepare now reports consent as held; the
        // overlay must open and the service be asked to start.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(VpnFloatingOverlay.isShowing())
        assertEquals("start", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun overlayButtonStartsAndStopsTheService() {
        // Lets establish() return a descriptor so the service can come up.
        VpnDeviceBuilder.canEstablish = true
        val button = overlayButton()
        button.performClick()
        assertTrue(ProxyPreferences.isProxyEnabled(app))
        // Robolectric records started services without running them, so the recorded intent is
        // passed to a service controller by hand.
        val service = Robolectric.buildService(IndiaVpnService::class.java, shadowOf(app).nextStartedService).create()
        service.startCommand(0, 1)
        // Runs main-thread work queued by the service before the running flag and the status text
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(IndiaVpnService.isRunning)
        assertEquals("VPN India ON", status())

        button.performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals("stop", stop.action)
        // The same service instance receives the stop intent, as a running service would.
        service.withIntent(stop).startCommand(0, 2)
        assertFalse(IndiaVpnService.isRunning)
        assertFalse(ProxyPreferences.isProxyEnabled(app))
        assertEquals("VPN India desactivada", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interfaceThatCannotBeEstablishedShowsTheErrorAndResets() {
        // canEstablish is false here, so establish() returns null; the service must report the
        // failure, clear the saved proxy flag and reset the overlay.
        overlayButton().performClick()
        Robolectric.buildService(IndiaVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(IndiaVpnService.isRunning)
        assertFalse(ProxyPreferences.isProxyEnabled(app))
        assertEquals("VPN India OFF", status())
        assertEquals("No se pudo establecer la VPN India", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun overlayReopenedAfterApprovalAsksAgainWhenApprovalIsGone() {
        ShadowSettings.setCanDrawOverlays(true)
        // Grants the VPN permission and opens the overlay directly, then withdraws the approval by
        // making prepare return an intent again; the button must ask once more.
        VpnFloatingOverlay.onVpnPermissionGranted(activity)
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        overlay().findViewById<TextView>(R.id.btnVpnToggle).performClick()
        assertEquals("android.net.vpn.PREPARE", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun withoutOverlayPermissionTheToastShows() {
        // Without the draw-over-apps permission the overlay never opens, and a toast explains what
        // to enable.
        ShadowSettings.setCanDrawOverlays(false)
        ShadowVpnService.setPrepareResult(null)
        activity.binding.btnProxyToggle.performClick()
        assertFalse(VpnFloatingOverlay.isShowing())
        assertEquals("Activa 'Mostrar sobre otras apps' para usar el toggle VPN", ShadowToast.getTextOfLatestToast())
    }
}

/**
 * The device's VPN: Robolectric's establishes no interface; a test may let it establish one. Set for
 * every test in robolectric.properties, so that all tests share one sandbox.
 */
@Implements(VpnService.Builder::class)
class VpnDeviceBuilder {
    companion object {
        var canEstablish = false
    }

    /**
     * When not allowed, returns null, the value the service sees when no interface can be made;
     * otherwise returns a read-write descriptor over a new empty temp file, so no tun device is
     * needed.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor? = if (!canEstablish) null
        else ParcelFileDescriptor.open(File.createTempFile("vpn", "tun"), ParcelFileDescriptor.MODE_READ_WRITE)
}
