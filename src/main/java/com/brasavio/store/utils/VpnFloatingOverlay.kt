/*
 * Shows a floating button over other apps that starts or stops IndiaVpnService and keeps the
 * proxy-enabled preference in step with it. show inflates the overlay and wires the toggle. It
 * then registers a local receiver for VPN started and error broadcasts and finally adds the view.
 * hide undoes all of this and resets the shared fields. When VPN consent is missing, the caller
 * activity gets the system prompt under request code 4001, and onVpnPermissionGranted starts the
 * service after the grant.
 */
package com.brasavio.store.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import java.lang.ref.WeakReference

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brasavio.store.R
import com.brasavio.store.security.SecureLog
import com.brasavio.store.services.IndiaVpnService

/**
 * A process-wide singleton. It keeps only the application context, and the calling activity only
 * weakly, so no activity is held after it closes.
 */
object VpnFloatingOverlay {

    /**
     * Request code under which the VPN consent screen is started from the caller activity.
     */
    const val VPN_PERMISSION_REQUEST = 4001

    private var windowManager: WindowManager? = null
    private var overlayView: View? = null
    private var vpnStateReceiver: BroadcastReceiver? = null
    /**
     * Set only after addView succeeds and cleared by hide; show, hide and toggle branch on it.
     */
    private var isShowing = false
    /**
     * Kept so that hide can unregister the receiver after show has returned; hide resets it to
     * null.
     */
    private var appContext: Context? = null

    fun show(context: Context) {
        // Calling show while the overlay is visible hides it instead, so show also acts as a
        // toggle.
        if (isShowing) {
            hide()
            return
        }

        val ctx = context.applicationContext
        appContext = ctx

        // Without the draw-over-apps permission only a toast appears, and nothing is inflated or
        // registered.
        if (!Settings.canDrawOverlays(ctx)) {
            Toast.makeText(ctx, "Activa 'Mostrar sobre otras apps' para usar el toggle VPN", Toast.LENGTH_LONG).show()
            return
        }

        val manager = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return
        windowManager = manager

        overlayView = LayoutInflater.from(ctx).inflate(R.layout.layout_vpn_floating, null)

        // From Android O app overlays must use TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE lets
        // key input reach the app underneath.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // The overlay is anchored top-right, so x = 24 is a pixel offset in from the right
            // edge and y = 120 is an offset down from the top.
            gravity = Gravity.TOP or Gravity.END
            x = 24
            y = 120
        }

        // Only the caller is held weakly; ctx, the application context, serves every other call.
        val caller = WeakReference(context)
        val btnToggle = overlayView?.findViewById<AppCompatButton>(R.id.btnVpnToggle)
        val tvStatus = overlayView?.findViewById<TextView>(R.id.tvVpnStatus)

        // The VPN counts as on if the service reports running or the saved proxy flag is set, so
        // the label can read ON before the service has actually started.
        fun updateUi() {
            val enabled = IndiaVpnService.isRunning || ProxyPreferences.isProxyEnabled(ctx)
            btnToggle?.text = if (enabled) "VPN ✓" else "VPN"
            btnToggle?.setBackgroundResource(
                if (enabled) R.drawable.bg_button_vpn_on else R.drawable.bg_button_vpn_off
            )
            tvStatus?.text = if (enabled) "VPN India ON" else "VPN India OFF"
        }

        updateUi()

        btnToggle?.setOnClickListener {
            // Stopping sends the stop action and clears the proxy flag at once, without waiting
            // for the service to confirm.
            if (IndiaVpnService.isRunning) {
                val stopIntent = Intent(ctx, IndiaVpnService::class.java).apply {
                    action = "stop"
                }
                ctx.startService(stopIntent)
                ProxyPreferences.setProxyEnabled(ctx, false)
                updateUi()
                Toast.makeText(ctx, "VPN India desactivada", Toast.LENGTH_SHORT).show()
            } else {
                // prepare returns null once VPN consent is granted. A non-null result is the
                // consent screen, and this press ends after showing it, so the service starts on a
                // later tap or through onVpnPermissionGranted.
                val preparePermission = VpnService.prepare(ctx)
                if (preparePermission != null) {
                    Toast.makeText(ctx, "Concede permiso VPN y toca de nuevo", Toast.LENGTH_LONG).show()
                    // Needs the caller's own context, because startActivityForResult exists only
                    // on an activity. The result arrives there with code 4001. Without one, the
                    // application context starts it in a new task.
                    val activity = caller.get()
                    if (activity is AppCompatActivity) {
                        activity.startActivityForResult(preparePermission, VPN_PERMISSION_REQUEST)
                    } else {
                        ctx.startActivity(preparePermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    return@setOnClickListener
                }

                val startIntent = Intent(ctx, IndiaVpnService::class.java).apply {
                    action = "start"
                }
                // From O a service started from the background has to be started as a foreground
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(startIntent)
                } else {
                    ctx.startService(startIntent)
                }
                ProxyPreferences.setProxyEnabled(ctx, true)
                updateUi()
                SecureLog.d("VpnOverlay", "VPN India iniciada")
                Toast.makeText(ctx, "VPN India activada - Conecta a India ≥10s para login", Toast.LENGTH_LONG).show()
            }
        }

        vpnStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "com.brasavio.store.VPN_ERROR" -> {
                        // An error clears the proxy flag, so updateUi shows OFF unless the service
                        // still reports running.
                        context?.let { receiverContext ->
                            ProxyPreferences.setProxyEnabled(receiverContext, false)
                            updateUi()
                            Toast.makeText(receiverContext, intent?.getStringExtra("message") ?: "Error VPN", Toast.LENGTH_LONG).show()
                        }
                    }
                    "com.brasavio.store.VPN_STARTED" -> {
                        updateUi()
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(ctx).registerReceiver(
            vpnStateReceiver!!,
            IntentFilter().apply {
                addAction("com.brasavio.store.VPN_ERROR")
                addAction("com.brasavio.store.VPN_STARTED")
            }
        )

        // isShowing becomes true only here. If addView throws, the receiver registered above is
        // removed and the view is dropped, but windowManager and appContext stay set.
        try {
            manager.addView(overlayView, layoutParams)
            isShowing = true
        } catch (e: Exception) {
            SecureLog.e("VpnOverlay", "Error al mostrar overlay: ${e.message}")
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(vpnStateReceiver!!)
            vpnStateReceiver = null
            overlayView = null
        }
    }

    fun hide() {
        if (!isShowing) return
        try {
            overlayView?.let { windowManager?.removeView(it) }
        } catch (_: Exception) {
            // La vista puede haber sido removida ya
        }
        appContext?.let { ctx ->
            vpnStateReceiver?.let { receiver ->
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
            }
        }
        // Every field is reset, so the next show builds everything anew.
        vpnStateReceiver = null
        overlayView = null
        windowManager = null
        appContext = null
        isShowing = false
    }

    fun isShowing(): Boolean = isShowing

    fun toggle(context: Context) {
        if (isShowing) hide() else show(context)
    }

    /**
     * Returns early if the service already runs. Otherwise it shows the overlay if needed and
     * sends the same start intent as the toggle does.
     */
    fun onVpnPermissionGranted(context: Context) {
        val ctx = context.applicationContext
        // The return on IndiaVpnService.isRunning keeps a second start from being sent.
        if (IndiaVpnService.isRunning) {
            return
        }

        if (!isShowing) {
            // show receives the application context here, so its weak caller is no activity, and a
            // later consent prompt from the button opens in a new task.
            show(ctx)
        }

        val startIntent = Intent(ctx, IndiaVpnService::class.java).apply {
            action = "start"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(startIntent)
        } else {
            ctx.startService(startIntent)
        }
        // The overlay is not refreshed here; its label changes on the next VPN_STARTED broadcast
        // or button press.
        ProxyPreferences.setProxyEnabled(ctx, true)
        Toast.makeText(ctx, "VPN India activada - Conecta ≥10s para login Free Fire", Toast.LENGTH_LONG).show()
    }
}
