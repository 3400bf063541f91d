/*
 * A foreground VpnService that opens a VPN interface when started and closes it when told to stop.
 * The interface is kept in vpnInterface until stopVpn or onDestroy closes it. The static isRunning
 * flag tells other code whether an interface is open. Success or failure is reported through
 * LocalBroadcastManager, so only receivers in this app hear it.
 */
package com.brasavio.store.services

import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brasavio.store.R
import com.brasavio.store.security.SecureLog
import java.net.InetAddress

/**
 * The VPN that VpnFloatingOverlay starts ("start") and stops ("stop"). It runs in the foreground on
 * NotificationHelper's VPN channel, establishes the VPN interface and reports
 * com.brasavio.store.VPN_STARTED, or com.brasavio.store.VPN_ERROR with a message.
 */
class IndiaVpnService : VpnService() {

    companion object {
        private const val NOTIFICATION_ID = 2001

        /**
         * Volatile so other threads read the current value; only this class can set it.
         */
        @Volatile
        var isRunning = false
            private set
    }

    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other action, including a null intent from a sticky restart, falls through to
        // startVpn.
        if (intent?.action == "stop") {
            stopVpn()
            return START_NOT_STICKY
        }
        startVpn()
        return START_STICKY
    }

    private fun startVpn() {
        // The channel must exist before startForeground; the builder below names
        // india_vpn_channel.
        getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationHelper.createVpnChannel())
        val notification = NotificationCompat.Builder(this, "india_vpn_channel")
            .setContentTitle("VPN India")
            .setContentText("VPN India activa")
            .setSmallIcon(R.drawable.logo)
            .setOngoing(true)
            .build()
        // Goes into the foreground before establishing the VPN, so the notification is up even if
        // setup then fails.
        startForeground(NOTIFICATION_ID, notification)

        val established = try {
            // One address with a /32 prefix; establish returns null when the app has no VPN
            // permission.
            Builder().setSession("VPN India").addAddress(InetAddress.getByName("10.111.0.2"), 32).establish()
        } catch (e: Exception) {
            SecureLog.e("IndiaVpn", "Error al establecer la VPN: ${e.message}")
            null
        }
        val broadcasts = LocalBroadcastManager.getInstance(this)
        if (established == null) {
            // On failure the service stops itself as well, so isRunning stays false.
            broadcasts.sendBroadcast(Intent("com.brasavio.store.VPN_ERROR").putExtra("message", "No se pudo establecer la VPN India"))
            stopVpn()
            return
        }
        vpnInterface = established
        isRunning = true
        broadcasts.sendBroadcast(Intent("com.brasavio.store.VPN_STARTED"))
    }

    private fun stopVpn() {
        // Clears the field after closing, so onDestroy does not use the old descriptor.
        vpnInterface?.close()
        vpnInterface = null
        isRunning = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        // Also covers the system destroying the service without a "stop" intent.
        vpnInterface?.close()
        isRunning = false
        super.onDestroy()
    }
}
