/*
 * Exercises DownloadForegroundService, ApkInstaller, InstallResultReceiver and
 * DownloadOverlayManager against StubServer. download() starts the service with the same
 * START_DOWNLOAD action and extras the details screen uses. It then polls the service's
 * SharedPreferences until last_timestamp appears, treating that key as the end of the download,
 * and reads the other last_* keys only afterwards. The checks then look at the saved file,
 * notifications, started intents and PackageInstaller sessions. setUp must clear FileProvider's
 * static sCache so content URIs resolve against the current test's application directories.
 */
package com.brasavio.store.download

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Environment
import android.os.Looper
import android.view.WindowManager
import com.brasavio.store.data.api.Game
import com.brasavio.store.waitUntil
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.services.DownloadForegroundService
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.utils.ApkInstaller
import com.brasavio.store.utils.DownloadOverlayManager
import com.brasavio.store.utils.InstallResultReceiver
import androidx.core.content.FileProvider
import com.brasavio.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class DownloadInstallTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        app = RuntimeEnvironment.getApplication()
        // FileProvider caches its roots per authority: drop an earlier test's application's roots.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Reads through the app's own Retrofit client; body()!! fails on an error response, and
     * single() fails unless exactly one game comes back.
     */
    private fun game(id: Int): Game = runBlocking { RetrofitClient.apiService.getGameById(id).body()!!.data.single() }

    /** Starts the service as the details screen does and waits for the saved result. */
    private fun download(game: Game, apkUrl: String = game.apk_url): android.content.SharedPreferences {
        val intent = Intent(app, DownloadForegroundService::class.java).apply {
            action = "com.brasavio.store.START_DOWNLOAD"
            putExtra("apk_url", apkUrl)
            putExtra("game_name", game.name)
            putExtra("game_version", game.version)
            putExtra("game_id", game.id)
            putExtra("cover_image", game.cover_image)
        }
        // The command gets start id 1, which endedDownloadStopsOnlyItsOwnStart checks against.
        Robolectric.buildService(DownloadForegroundService::class.java, intent).create().startCommand(0, 1)
        val prefs = app.getSharedPreferences("download_service_prefs", Context.MODE_PRIVATE)
        // Two minutes at most; a timeout leaves the loop silently and the game id assertion below
        // then fails, because getInt returns -1.
        val deadline = System.currentTimeMillis() + 120_000
        while (!prefs.contains("last_timestamp") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // One more idle runs whatever the service posted as it finished, such as notifications and
        // the installer intent.
        shadowOf(Looper.getMainLooper()).idle()
        // The saved id must be this game's, so a result left by an earlier download is not taken
        // for this one.
        assertEquals(game.id, prefs.getInt("last_game_id", -1))
        return prefs
    }

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val downloadDir get() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BrasaVio")

    @Test
    fun apkGameDownloadsToBrasaVioAndOpensInstaller() {
        val game = game(1)
        // The query is dropped from the file name (file name rule).
        val prefs = download(game, game.apk_url + "?token=abc")
        assertTrue(prefs.getBoolean("last_success", false))
        // The file name is the last segment of apk_url alone; the "?token=abc" added above must
        // not appear in it.
        val file = File(downloadDir, game.apk_url.substringAfterLast("/"))
        assertTrue(file.isFile)
        // Notification id 1002 carries the completed-download notice.
        assertEquals("Descarga completada", shadowOf(notifications.getNotification(1002)).contentTitle)

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer sees a content URI from the app's FileProvider authority under the
        // brasavio_downloads root, never a file path.
        assertEquals("content://com.brasavio.store.fileprovider/brasavio_downloads/${file.name}", install.data.toString())
        // The file's own version is read back (version check).
        assertEquals(game.version, ApkInstaller.getApkVersion(app, file))
    }

    @Test
    fun endedDownloadStopsOnlyItsOwnStart() {
        // A download started later (start 2) must outlive the end of start 1.
        val game = game(1)
        // Only the URL, name and id are sent here, without version or cover image.
        val intent = Intent(app, DownloadForegroundService::class.java).setAction("com.brasavio.store.START_DOWNLOAD")
            .putExtra("apk_url", game.apk_url).putExtra("game_name", game.name).putExtra("game_id", game.id)
        val service = Robolectric.buildService(DownloadForegroundService::class.java, intent).create().startCommand(0, 1).get()
        val prefs = app.getSharedPreferences("download_service_prefs", Context.MODE_PRIVATE)
        // The shared waitUntil helper, given a two-minute limit.
        waitUntil("download saved", 120_000) { prefs.contains("last_timestamp") }
        // The service stops through stopSelfResult with its own start id 1, so a later start would
        // keep it running.
        assertEquals(1, shadowOf(service).stopSelfResultId)
    }

    @Test
    fun xapkGameExtractsCopiesObbAndCommitsSession() {
        val game = game(2)
        // Robolectric has no storage volume of its own: one for Android/obb.
        ShadowEnvironment.addExternalDir("sdcard")
        val prefs = download(game)
        assertTrue(prefs.getBoolean("last_success", false))
        assertTrue(prefs.getBoolean("last_is_xapk", false))

        val pkg = game.package_name.removeSuffix(".mod")
        // OBB destination: Android/obb/<package>, next to the app's own obb folder.
        val obbDir = File(app.obbDir.parentFile, pkg)
        // Exactly one OBB file whose name ends in ".<package>.obb" must land in that folder.
        assertEquals(1, obbDir.listFiles()!!.count { it.name.endsWith(".$pkg.obb") })

        val installer = app.packageManager.packageInstaller
        // single() requires the service to have opened exactly one installer session for the split
        // APKs.
        val session = installer.allSessions.single()
        val saved = app.getSharedPreferences("InstallResultPrefs", Context.MODE_PRIVATE)
        // The package without ".mod" is saved as pending, where the result receiver can find it.
        assertEquals(pkg, saved.getString("pending_package_name", null))
        // Only a committed session has a status receiver (InstallResultReceiver) to report to.
        shadowOf(installer).setSessionSucceeds(session.sessionId)
        val bundle = File(downloadDir, game.apk_url.substringAfterLast("/"))
        // getXapkVersion is called inside runBlocking and must read the same version the server
        // lists for the bundle.
        runBlocking { assertEquals(game.version, ApkInstaller.getXapkVersion(app, bundle)) }
    }

    @Test
    fun pendingUserActionOpensSystemInstaller() {
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Calls the receiver directly with a pending-user-action status and the system's
        // confirmation intent as EXTRA_INTENT.
        InstallResultReceiver().onReceive(app, Intent("com.brasavio.store.INSTALL_RESULT")
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        val started = shadowOf(app).nextStartedActivity
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.action)
        // The receiver starts the confirmation from a non-activity context, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun brokenUrlEndsInErrorNotification() {
        val game = game(1)
        // A path the server does not serve, so the download fails.
        val prefs = download(game, StubServer.ensureStarted() + "files/games/missing.apk")
        // The default is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("last_success", true))
        // Notification id 1003 carries the download error.
        val error = shadowOf(notifications.getNotification(1003))
        assertEquals("Error en descarga", error.contentTitle)
        // The error text starts with the game name and ": ", followed by the failure detail.
        assertTrue(error.contentText.startsWith(game.name + ": "))
    }

    @Test
    fun overlayShowsInBackgroundAndOpensMain() {
        // Overlay permission is granted and the app is marked as in the background, the two
        // conditions under which the overlay is added.
        ShadowSettings.setCanDrawOverlays(true)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        DownloadOverlayManager.setAppInForeground(false)
        DownloadOverlayManager.setDownloadInfo(app, 1, null)
        // single() requires exactly one overlay view; clicking it opens MainActivity.
        windows.views.single().performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The click also removes the overlay from the window manager.
        assertTrue(windows.views.isEmpty())
    }
}
