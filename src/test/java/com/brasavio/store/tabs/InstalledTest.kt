/*
 * Tests InstalledFragment and GameAdapter against StubServer. The fragment lists only catalogue
 * games whose package, with the ".mod" suffix removed, is installed, and shows an empty text when
 * none are. A card's star toggles the game in FavoriteManager, and a tap opens GameDetailsActivity
 * with the game as JSON. The last test binds one holder twice in a row to show that a slow size
 * lookup for the first game can't overwrite the size shown for the second.
 */
package com.brasavio.store.tabs

import com.brasavio.store.showIn
import com.brasavio.store.waitUntil
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.GamesResponse
import com.brasavio.store.ui.adapters.GameAdapter
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.ui.fragments.InstalledFragment
import com.brasavio.store.utils.FavoriteManager
import com.brasavio.stubs.StubServer
import com.google.gson.Gson
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private lateinit var base: String

    @Before
    fun setUp() {
        base = StubServer.ensureStarted()
    }

    private fun open(): InstalledFragment = InstalledFragment().also { f ->
        showIn(f)
        // The fragment hides its progress bar when loading ends, and the rows are read only after
        // that.
        waitUntil("loaded") { f.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    @Test
    fun showsInstalledGameOnly_starTogglesFavourite_tapOpensDetails() {
        // Mini Racer's catalogue package is "com.brasavio.demo.miniracer.mod"; installed without ".mod".
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.brasavio.demo.miniracer" })
        val f = open()
        val cards = rows(f.requireView().findViewById(R.id.recyclerView))
        assertEquals(listOf("Mini Racer MOD"), cards.map { it.findViewById<TextView>(R.id.gameTitle).text.toString() })
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.emptyText).visibility)

        val star = cards[0].findViewById<ImageButton>(R.id.btnFavorite)
        // Mini Racer is id 1 in the catalogue, and that id is what FavoriteManager stores.
        assertFalse(FavoriteManager.isFavorite(app, 1))
        star.performClick()
        assertTrue(FavoriteManager.isFavorite(app, 1))
        // After one click the star shows the framework's filled star; a second click removes the
        // favourite again.
        assertEquals(android.R.drawable.star_big_on, shadowOf(star.drawable).createdFromResId)
        star.performClick()
        assertFalse(FavoriteManager.isFavorite(app, 1))

        cards[0].performClick()
        val intent = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(GameDetailsActivity::class.java.name, intent.component!!.className)
        // The game travels as a Gson string extra, which decodes back to id 1.
        assertEquals(1, Gson().fromJson(intent.getStringExtra("extra_game"), Game::class.java).id)
    }

    @Test
    fun noGameInstalled_showsEmptyText() {
        val f = open()
        val empty = f.requireView().findViewById<TextView>(R.id.emptyText)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No tienes juegos instalados", empty.text.toString())
    }

    @Test
    fun rowReboundBeforeItsSizeLookupEnds_keepsTheNewGamesSize() {
        // The first game's size comes from a server that answers only after half a second.
        val slow = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The slow server takes one connection, waits 500 ms, then sends only headers with a large
        // Content-Length; the adapter's size lookup for the first game waits on it.
        thread { slow.accept().use { Thread.sleep(500); it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99999999\r\n\r\n".toByteArray()) } }
        // Game 2 is fetched straight from the games endpoint; a copy of it pointing at the slow
        // server becomes item 0.
        val fast = Gson().fromJson(URL("${base}PANEL_ADMIN/api_games.php?id=2").readText(), GamesResponse::class.java).data[0]
        val adapter = GameAdapter(arrayListOf(fast.copy(apk_url = "http://127.0.0.1:${slow.localPort}/a.apk"), fast)) {}
        val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)), 0)
        // Binding item 0 and then item 1 into the same holder mimics a row reused while item 0's
        // lookup is still pending.
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        val size = holder.binding.gameSize
        // The wait ends when item 1's size text has appeared.
        waitUntil("tamaño del segundo juego") { size.text.endsWith("MB • 64-bit") }
        val shown = size.text.toString()
        // 800 ms outlives the slow reply, and idle runs anything that reply posted; the text must
        // still be item 1's size.
        Thread.sleep(800)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, size.text.toString())
        slow.close()
    }
}
