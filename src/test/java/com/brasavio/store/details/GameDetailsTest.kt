/*
 * Drives the game details screen under Robolectric against StubServer. Each test reads a game as
 * JSON from the server and may register its package with the shadow package manager. It then
 * launches GameDetailsActivity with the game serialised into extra_game and waits for the action
 * button label that reflects the install state. Anything that depends on a network answer is
 * awaited by polling the main looper in waitUntil, not by a single idle. setUp must run first: it
 * starts the server and forces RootManager's static rooted flag to false, because that flag
 * outlives a single test in the same process.
 */
package com.brasavio.store.details

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.GamesResponse
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.ui.VideoPlayerActivity
import com.brasavio.store.security.RootManager
import com.brasavio.stubs.StubServer
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameDetailsTest {
    /**
     * Read from RuntimeEnvironment on every access, so it is always the application of the test
     * that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Root URL of the server, ending in a slash: paths such as PANEL_ADMIN/api_games.php are
     * appended to it with no separator.
     */
    private lateinit var base: String

    @Before
    fun setUp() {
        // ensureStarted returns the base URL that game() builds its queries on.
        base = StubServer.ensureStarted()
        // A device without root (an earlier test's splash may have got one from this machine's su).
        RootManager::class.java.getDeclaredField("rooted").apply { isAccessible = true }.setBoolean(RootManager, false)
    }

    /** A game as the stand-in's api_games.php?id= gives it. */
    private fun game(id: Int): Game =
        Gson().fromJson(URL("${base}PANEL_ADMIN/api_games.php?id=$id").readText(), GamesResponse::class.java).data[0]

    /** Installs the game's package (package_name less ".mod") at [version], from [installer]. */
    private fun install(g: Game, version: String, installer: String? = null) {
        // removeSuffix strips only a trailing ".mod", so "a.b.mod" becomes "a.b", and a name
        // without that suffix is used unchanged.
        val pkg = g.package_name.removeSuffix(".mod")
        // Only packageName and versionName are set; the screen's choice between open and update
        // comes from comparing versionName with the game's version.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; versionName = version })
        // With a null installer the install source stays unset; the uninstall test passes the Play
        // Store installer name here.
        if (installer != null) shadowOf(app.packageManager).setInstallSourceInfo(pkg, installer, installer)
    }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        // Fifteen seconds of wall-clock time, checked inside the loop so a timeout fails with the
        // awaited condition named in the message.
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            assertTrue("timeout: $what", System.currentTimeMillis() < end)
            // Each round advances the looper clock by 100 ms so delayed posts fire, then sleeps 20
            // ms of real time so background threads doing network work can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun GameDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Starts the screen with extra_game and waits until the action button shows [label]. */
    private fun open(g: Game, label: String): GameDetailsActivity {
        // The game travels as a Gson JSON string, so any field changed with copy() reaches the
        // screen exactly as set.
        val intent = Intent(app, GameDetailsActivity::class.java).putExtra("extra_game", Gson().toJson(g))
        val a = Robolectric.buildActivity(GameDetailsActivity::class.java, intent).setup().get()
        waitUntil("botón \"$label\"") {
            // Both conditions must hold, so a matching label on a still-disabled button does not
            // end the wait.
            a.findViewById<Button>(R.id.btnAction).let { it.isEnabled && it.text.toString() == label }
        }
        return a
    }

    private fun serverSize(url: String): String {
        // A HEAD request gives the Content-Length without the body; for example 3,145,728 bytes
        // format as "3.00 MB", the exact text tvSize must show.
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "HEAD"
        return String.format("%.2f MB", c.contentLengthLong / (1024.0 * 1024.0))
    }

    /**
     * The cast fails if the newest dialog is not an AppCompat AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search of the view tree; it returns null when no EditText exists under v.
     */
    private fun firstEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstEditText(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun notInstalled_showsTextsServerSizeAndDownload() {
        val g = game(1)
        // Game 1 starts with no package installed, so the screen must offer the download label.
        val a = open(g, "📥 DESCARGAR E INSTALAR")
        assertEquals("Mini Racer MOD", a.text(R.id.tvGameName))
        assertEquals(g.category, a.text(R.id.tvCategory))
        assertEquals(g.rating.toString(), a.text(R.id.tvRating))
        assertEquals("${g.downloads}+ descargas", a.text(R.id.tvDownloads))
        // The version is shown with a "v" prefix, taken from the game as the server lists it.
        assertEquals("v1.2.0", a.text(R.id.tvVersion))
        assertEquals(g.description, a.text(R.id.tvDescription))
        // The features list is joined with newlines, each line led by a check mark.
        assertEquals("✅ Monedas ilimitadas\n✅ Sin anuncios", a.text(R.id.tvFeatures))
        // The size arrives after launch, so it is polled until it equals the server's own HEAD
        // figure.
        waitUntil("tamaño del servidor") { a.text(R.id.tvSize) == serverSize(g.apk_url) }

        // Tapping it asks before downloading.
        a.findViewById<Button>(R.id.btnAction).performClick()
        // One idle lets the confirmation dialog show before its buttons are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).visibility)
        assertEquals("DESCARGAR", latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun modInstalledAtListedVersion_showsOpen() {
        val g = game(1)
        // An installed version equal to the listed "1.2.0" gives the open label.
        install(g, "1.2.0")
        open(g, "🎮 ABRIR JUEGO")
    }

    @Test
    fun modInstalledAtOlderVersion_showsUpdate() {
        val g = game(1)
        // An installed version older than the listed one gives the update label.
        install(g, "1.0.0")
        open(g, "🔄 ACTUALIZAR")
    }

    @Test
    fun originalInstalled_showsUninstall_andTapUninstallsPackageLessMod() {
        val g = game(3)
        // Game 3's package is installed at some version with the Play Store as its install source,
        // which the screen treats as the unmodded app.
        install(g, "2.104.1", "com.android.vending")
        val a = open(g, "⚠️ DESINSTALAR ORIGINAL")
        a.findViewById<Button>(R.id.btnAction).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, intent.action)
        // The delete request names the package without the ".mod" suffix.
        assertEquals(Uri.parse("package:com.dts.freefiremax"), intent.data)
    }

    @Test
    fun refreshesVersionFromServer() {
        val g = game(1)
        // The extra carries an older version; the label stays "download" because nothing is
        // installed, while the shown version must change to the server's.
        val a = open(g.copy(version = "1.0.0"), "📥 DESCARGAR E INSTALAR")
        waitUntil("versión del servidor") { a.text(R.id.tvVersion) == "v1.2.0" }
    }

    @Test
    fun reportWithComment_sendsAndShowsServerAnswer() {
        // Game 2 is used for the report flow and is not installed.
        val a = open(game(2), "📥 DESCARGAR E INSTALAR")
        a.findViewById<Button>(R.id.btnReport).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = latestAlert()
        // The report form's text field sits somewhere in the dialog's custom view, so it is found
        // by searching the decor view.
        firstEditText(form.window!!.decorView)!!.setText("Ya salió la 2.1")
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The report button's own text turns to "✅ Enviado" once the server answers, and the
        // answer appears in a new dialog.
        waitUntil("respuesta del reporte") { a.text(R.id.btnReport) == "✅ Enviado" }
        assertTrue(latestAlert().findViewById<TextView>(android.R.id.message)!!.text.contains("Reporte enviado. ¡Gracias!"))
    }

    @Test
    fun reportWithEmptyComment_stillSends() {
        val a = open(game(2), "📥 DESCARGAR E INSTALAR")
        a.findViewById<Button>(R.id.btnReport).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The form is confirmed with nothing typed, and the report is still expected to go out.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("respuesta del reporte") { a.text(R.id.btnReport) == "✅ Enviado" }
    }

    @Test
    fun videoAndPlayStoreButtonsStartTheirIntents_backFinishes() {
        val g = game(2)
        val a = open(g, "📥 DESCARGAR E INSTALAR")

        a.findViewById<View>(R.id.btnPlayVideo).performClick()
        // The trailer opens VideoPlayerActivity with the video id, type and game name taken from
        // game 2.
        val video = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals("castlequest-trailer", video.getStringExtra("video_id"))
        assertEquals("pixeldrain", video.getStringExtra("video_type"))
        assertEquals("Castle Quest", video.getStringExtra("title"))

        a.findViewById<View>(R.id.btnPlayStore).performClick()
        val store = shadowOf(a).nextStartedActivity
        // The store button sends a plain VIEW intent to the game's play_store_url.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(g.play_store_url, store.dataString)

        a.findViewById<View>(R.id.btnBack).performClick()
        // Back finishes the activity rather than starting anything.
        assertTrue(a.isFinishing)
    }

    @Test
    fun noFeaturesVideoOrPlayStore_showsFallbackAndHidesButtons() {
        // Features are emptied here; the video and store fields are left as game 4 has them on the
        // server.
        val a = open(game(4).copy(features = emptyList()), "📥 DESCARGAR E INSTALAR")
        assertEquals("Sin mods especificados", a.text(R.id.tvFeatures))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnPlayVideo).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnPlayStore).visibility)
    }

    @Test
    fun longPressOnInstalledMod_startsReinstallDownload() {
        val g = game(1)
        install(g, "1.2.0")
        val a = open(g, "🎮 ABRIR JUEGO")
        // A long press on an up-to-date install starts a fresh download of the same apk_url
        // through the download service.
        a.findViewById<Button>(R.id.btnAction).performLongClick()
        val service = shadowOf(app).nextStartedService
        assertEquals("com.brasavio.store.START_DOWNLOAD", service.action)
        assertEquals(g.apk_url, service.getStringExtra("apk_url"))
        // The label changes at once to 0 percent, without waiting for any progress report.
        assertEquals("⬇️ Descargando 0%", a.text(R.id.btnAction))
    }

    @Test
    fun packageAddedBroadcastForPackageLessMod_switchesToOpen() {
        val g = game(1)
        // The screen is already showing "download" before the package exists, so only the
        // broadcast can change the label.
        val a = open(g, "📥 DESCARGAR E INSTALAR")
        install(g, "1.2.0")
        // The broadcast names the package without ".mod", matching what install() registered.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.brasavio.demo.miniracer")))
        waitUntil("botón abrir") { a.text(R.id.btnAction) == "🎮 ABRIR JUEGO" }
    }

    @Test
    fun outdatedModWithDownloadedUpdate_keepsTheFile() {
        val g = game(1)
        install(g, "1.0.0")
        // Downloads live in the BrasaVio folder under the external Downloads directory, named
        // after the last path segment of apk_url.
        val dir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BrasaVio").apply { mkdirs() }
        val file = File(dir, g.apk_url.substringAfterLast('/'))
        URL(g.apk_url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // The installed 1.0.0 is older than the listed version, so the screen shows "update" and
        // must leave the matching download in place.
        open(g, "🔄 ACTUALIZAR")
        assertTrue("la actualización descargada se conserva", file.exists())
    }

    @Test
    fun backFromTheInstallerWhileItWaits_keepsTheWaitingLabel() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val g = game(1)
        val dir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "BrasaVio").apply { mkdirs() }
        // With the file already downloaded, the screen offers install instead of download.
        URL(g.apk_url).openStream().use { input -> File(dir, g.apk_url.substringAfterLast('/')).outputStream().use { input.copyTo(it) } }
        val intent = Intent(app, GameDetailsActivity::class.java).putExtra("extra_game", Gson().toJson(g))
        val controller = Robolectric.buildActivity(GameDetailsActivity::class.java, intent).setup()
        val a = controller.get()
        waitUntil("botón instalar") { a.text(R.id.btnAction) == "⚡ INSTALAR" }
        a.findViewById<Button>(R.id.btnAction).performClick()
        // The waiting label is set synchronously by the click, before the system installer shows.
        assertEquals("⏳ ESPERANDO CONFIRMACIÓN...", a.text(R.id.btnAction))
        // The system installer covers the screen; the user comes back before confirming.
        controller.pause().resume()
        // A second of looper time lets any re-check scheduled by the resume run before the label
        // is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("⏳ ESPERANDO CONFIRMACIÓN...", a.text(R.id.btnAction))
    }
}
