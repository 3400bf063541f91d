package com.brasavio.store.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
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
        StubServer.ensureStarted()
        val game = runBlocking { RetrofitClient.apiService.getGames() }.body()!!.data
            .first { it.package_name.contains("com.dts.freefiremax") }
        val intent = Intent(app, GameDetailsActivity::class.java).putExtra("extra_game", Gson().toJson(game))
        activity = Robolectric.buildActivity(GameDetailsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun closeOverlay() {
        VpnFloatingOverlay.hide()
    }

    private fun overlay(): ViewGroup {
        val windowManager = app.getSystemService(WindowManager::class.java)
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.last { it.findViewById<TextView>(R.id.tvVpnStatus) != null } as ViewGroup
    }

    @Test
    fun toggleAsksForVpnPermissionThenShowsOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        activity.binding.btnProxyToggle.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VpnFloatingOverlay.VPN_PERMISSION_REQUEST, request.requestCode)
        assertFalse(VpnFloatingOverlay.isShowing())

        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(VpnFloatingOverlay.isShowing())
        assertEquals("start", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun overlayButtonStartsServiceAndAFailedInterfaceResets() {
        ShadowSettings.setCanDrawOverlays(true)
        ShadowVpnService.setPrepareResult(null)
        activity.binding.btnProxyToggle.performClick()
        val overlay = overlay()
        overlay.findViewById<TextView>(R.id.btnVpnToggle).performClick()
        assertEquals("VPN India ON", overlay.findViewById<TextView>(R.id.tvVpnStatus).text.toString())
        assertTrue(ProxyPreferences.isProxyEnabled(app))

        val start = shadowOf(app).nextStartedService
        Robolectric.buildService(IndiaVpnService::class.java, start).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(IndiaVpnService.isRunning)
        assertFalse(ProxyPreferences.isProxyEnabled(app))
        assertEquals("VPN India OFF", overlay.findViewById<TextView>(R.id.tvVpnStatus).text.toString())
        assertEquals("No se pudo establecer la VPN India", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutOverlayPermissionTheToastShows() {
        ShadowSettings.setCanDrawOverlays(false)
        ShadowVpnService.setPrepareResult(null)
        activity.binding.btnProxyToggle.performClick()
        assertFalse(VpnFloatingOverlay.isShowing())
        assertEquals("Activa 'Mostrar sobre otras apps' para usar el toggle VPN", ShadowToast.getTextOfLatestToast())
    }
}
