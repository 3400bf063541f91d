/*
 * Runs one APK download and install inside an Android foreground service and reports how it ends.
 * A START_DOWNLOAD intent reads the game extras, records overlay info, posts progress notification
 * 1001, promotes the service to the foreground, then launches a coroutine that calls
 * ApkInstaller.downloadAndInstall. Progress callbacks rewrite notification 1001 and send
 * in-process DOWNLOAD_PROGRESS broadcasts. When the download ends, the coroutine clears the
 * overlay, posts a completion (1002) or error (1003) notification, stores the outcome in shared
 * preferences and broadcasts DOWNLOAD_COMPLETE. CANCEL_DOWNLOAD cancels the stored job and stops
 * the service.
 */
package com.brasavio.store.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.utils.ApkInstaller
import com.brasavio.store.utils.DownloadOverlayManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadForegroundService : Service() {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and Main.immediate
     * runs the progress callbacks and notification calls on the main thread. The scope lives until
     * onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds only the job launched last. Each START_DOWNLOAD overwrites it, so CANCEL_DOWNLOAD
     * reaches only the newest download.
     */
    private var downloadJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Each start is handled on its own startId, which the finishing coroutine passes to
     * stopSelfResult. Intents with any other action, or a null intent, fall through and do
     * nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action

        when {
            action == "com.brasavio.store.START_DOWNLOAD" && intent != null -> {
                // Without apk_url the method returns before startForeground, so no notification or
                // job is created for this start.
                val apkUrl = intent.getStringExtra("apk_url") ?: return START_NOT_STICKY
                val gameName = intent.getStringExtra("game_name") ?: "Juego"
                val gameVersion = intent.getStringExtra("game_version") ?: ""
                val coverImage = intent.getStringExtra("cover_image")
                // A missing game_id becomes 0, and that 0 is carried into the overlay info, every
                // broadcast and the saved preferences.
                val gameId = intent.getIntExtra("game_id", 0)

                // Both finishing paths clear this overlay info again with clearDownloadInfo.
                DownloadOverlayManager.setDownloadInfo(this, gameId, coverImage)

                // On Android O and later a notification can't be posted to a channel that doesn't
                // exist, so the channel is created before building the first notification.
                ensureNotificationChannel()

                val mainIntent = Intent(this, MainActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent that the
                // completion notification builds later for MainActivity. FLAG_IMMUTABLE states the
                // mutability that Android 12 and later require.
                val mainPendingIntent = PendingIntent.getActivity(
                    this, 0, mainIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // FOREGROUND_SERVICE_IMMEDIATE asks the system to show this notification at once,
                // without the delay Android 12 can apply to foreground-service notifications.
                val notification = NotificationCompat.Builder(this, "download_channel")
                    .setContentTitle(gameName)
                    .setContentText("0%")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(mainPendingIntent)
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setForegroundServiceBehavior(
                        NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
                    )
                    .build()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Android 14 and later must name the foreground service type (data sync)
                    startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
                    // Id 1001 is the id showProgressNotification posts to, so every progress
                    // update replaces this foreground notification in place.
                    startForeground(1001, notification)
                }

                // The application context is captured for the installer and the overlay, so they
                // don't hold the service itself.
                val appContext = applicationContext
                downloadJob = scope.launch {
                    try {
                        // A failure returned inside the Result goes to onFailure. An exception
                        // thrown out of the call goes to the catch block below, and so does the
                        // CancellationException raised when CANCEL_DOWNLOAD cancels the job.
                        val result = ApkInstaller.downloadAndInstall(
                            context = appContext,
                            apkUrl = apkUrl,
                            gameName = gameName,
                            gameVersion = gameVersion,
                            onProgress = { progress ->
                                showProgressNotification(progress, this@DownloadForegroundService, gameName, false)
                                val intent = Intent("com.brasavio.store.DOWNLOAD_PROGRESS")
                                intent.putExtra("game_id", gameId)
                                intent.putExtra("progress", progress)
                                LocalBroadcastManager.getInstance(this@DownloadForegroundService).sendBroadcast(intent)
                            },
                            onXapkInstalling = {
                                showProgressNotification(0, this@DownloadForegroundService, gameName, true)
                            },
                            autoInstall = true
                        )

                        withContext(Dispatchers.Main) {
                            DownloadOverlayManager.clearDownloadInfo(appContext)
                            result.onSuccess { installResult ->
                                ensureNotificationChannel()

                                val openIntent = Intent(this@DownloadForegroundService, MainActivity::class.java)
                                val openPendingIntent = PendingIntent.getActivity(
                                    this@DownloadForegroundService, 0, openIntent,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )

                                val completeNotification = NotificationCompat.Builder(
                                    this@DownloadForegroundService,
                                    "download_channel"
                                )
                                    .setContentTitle("Descarga completada")
                                    .setContentText("$gameName listo para instalar")
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                    .setContentIntent(openPendingIntent)
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .build()

                                val notificationManager = getSystemService(
                                    Context.NOTIFICATION_SERVICE
                                ) as NotificationManager
                                notificationManager.notify(
                                    1002,
                                    completeNotification
                                )

                                // The XAPK flag goes into both the saved result and the broadcast,
                                // so receivers can tell the two install kinds apart.
                                val isXapk = installResult.isXapk
                                saveDownloadResult(this@DownloadForegroundService, gameId, true, isXapk)
                                broadcastDownloadComplete(null, gameId, true, isXapk)
                            }.onFailure { error ->
                                val errorMsg = error.message ?: "Error desconocido"
                                // A failure without a message is reported as "Error desconocido"
                                // in the error notification, the saved result (success false,
                                // isXapk false) and the broadcast.
                                showErrorNotification(this@DownloadForegroundService, gameName, errorMsg)
                                saveDownloadResult(this@DownloadForegroundService, gameId, false, false)
                                broadcastDownloadComplete(errorMsg, gameId, false, false)
                            }
                            // This removes only the foreground notification 1001. The completion
                            // notification (1002) and the error notification (1003) use their own
                            // ids, so they stay visible after the service stops. A download started
                            // later (a newer startId) keeps the service and its notification running.
                            if (stopSelfResult(startId)) stopForeground(STOP_FOREGROUND_REMOVE)
                        }
                    } catch (e: Exception) {
                        // NonCancellable: a cancelled download still clears the overlay and reports.
                        withContext(NonCancellable + Dispatchers.Main) {
                            // Mirrors the result path: the overlay is cleared first, then the
                            // error notification, the saved result and the broadcast, in that
                            // order.
                            DownloadOverlayManager.clearDownloadInfo(appContext)
                            val errorMsg = e.message ?: "Error"
                            showErrorNotification(this@DownloadForegroundService, gameName, errorMsg)
                            saveDownloadResult(this@DownloadForegroundService, gameId, false, false)
                            broadcastDownloadComplete(errorMsg, gameId, false, false)
                            // As on the result path, only the newest start may stop the service
                            // and remove notification 1001.
                            if (stopSelfResult(startId)) stopForeground(STOP_FOREGROUND_REMOVE)
                        }
                    }
                }
            }

            // stopSelf() without a startId stops the service even if later starts are pending. The
            // cancelled job still reaches its catch block, which reports failure because it runs
            // under NonCancellable.
            action == "com.brasavio.store.CANCEL_DOWNLOAD" -> {
                downloadJob?.cancel()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }

        // The service isn't recreated after its process is killed, so an interrupted download
        // isn't resumed.
        return START_NOT_STICKY
    }

    // Creates the download notification channel on Android O and later
    private fun ensureNotificationChannel() {
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id passed to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notifications without sound. Creating a channel whose id
            // already exists doesn't make a second channel, so calling this on each start is
            // harmless.
            val channel = NotificationChannel("download_channel", "Descargas", NotificationManager.IMPORTANCE_LOW)
            channel.description = "Progreso de las descargas de juegos"
            // The channel is adjusted before it is registered, since most channel settings can't
            // be changed by the app after createNotificationChannel.
            NotificationHelper.hideChannelBadge(channel)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get it. error_message
     * is null on success, and game_id matches the id used in the progress broadcasts.
     */
    private fun broadcastDownloadComplete(errorMsg: String?, gameId: Int, success: Boolean, isXapk: Boolean) {
        val broadcastIntent = Intent("com.brasavio.store.DOWNLOAD_COMPLETE")
        broadcastIntent.putExtra("game_id", gameId)
        broadcastIntent.putExtra("success", success)
        broadcastIntent.putExtra("error_message", errorMsg)
        broadcastIntent.putExtra("is_xapk", isXapk)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    }

    companion object {
        const val defaultFlags = 0

        /**
         * Turns the XAPK phases into labels by progress value: with isXapk, 50 gives "Extrayendo
         * 50%", 75 gives "Instalando 75%" and 90 gives "Copiando 90%". A plain APK shows only
         * "50%". The onXapkInstalling callback passes 0, so it shows "Extrayendo 0%".
         */
        fun showProgressNotification(progress: Int, service: DownloadForegroundService, gameName: String, isXapk: Boolean) {
            val contentText = when {
                isXapk && progress < 70 -> "Extrayendo $progress%"
                isXapk && progress < 85 -> "Instalando $progress%"
                isXapk -> "Copiando $progress%"
                else -> "$progress%"
            }

            val notification = NotificationCompat.Builder(service, "download_channel")
                .setContentTitle(gameName)
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()

            val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Reusing the foreground id 1001 replaces the current notification instead of adding a
            // new one.
            nm.notify(1001, notification)
        }

        /**
         * Id 1003 differs from 1001, so this notification stays when stopForeground removes the
         * progress notification. The channel is created first because this can run after a failure
         * on any path.
         */
        private fun showErrorNotification(service: DownloadForegroundService, gameName: String, errorMsg: String) {
            service.ensureNotificationChannel()

            val notification = NotificationCompat.Builder(service, "download_channel")
                .setContentTitle("Error en descarga")
                .setContentText("$gameName: $errorMsg")
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setAutoCancel(true)
                .build()

            val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(1003, notification)
        }

        /**
         * Keeps a single last-result record, and each call overwrites the values before it.
         * apply() writes to disk in the background. The timestamp is epoch milliseconds.
         */
        private fun saveDownloadResult(service: DownloadForegroundService, gameId: Int, success: Boolean, isXapk: Boolean) {
            val prefs = service.getSharedPreferences("download_service_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .putInt("last_game_id", gameId)
                .putBoolean("last_success", success)
                .putBoolean("last_is_xapk", isXapk)
                .putLong("last_timestamp", System.currentTimeMillis())
                .apply()
        }
    }

    override fun onDestroy() {
        // Cancelling the scope also cancels any download still running, whose catch block then
        // reports it as failed.
        scope.cancel()
        super.onDestroy()
    }
}
