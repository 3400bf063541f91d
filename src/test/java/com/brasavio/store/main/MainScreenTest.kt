/*
 * Checks the main screen under Robolectric with a saved session, an ANDROID_ID and StubServer
 * serving four games. rows() forces a measure and layout pass so RecyclerView binds its rows, and
 * the checks read titles from those rows and the banner's game list straight from its adapter.
 * Tests start with loaded() because the lists fill asynchronously. They then check ordering,
 * search, category chips, opening details, the bottom navigation tabs and push-token registration.
 */
package com.brasavio.store.main

import com.brasavio.store.waitUntil
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.ui.MainActivity
import com.brasavio.store.ui.adapters.BannerAdapter
import com.brasavio.store.ui.fragments.ChatFragment
import com.brasavio.store.ui.fragments.HomeFragment
import com.brasavio.store.ui.fragments.ProfileFragment
import com.brasavio.store.ui.fragments.RequestGameFragment
import com.brasavio.store.ui.fragments.TutorialsFragment
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        // A real device always has an ANDROID_ID (the chat tab reads it).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "main-test-device")
        // Saves a logged-in session before MainActivity is built, so the screen starts as for a
        // signed-in user.
        SessionManager(app).saveSession(1, "demo", "demo@example.com", "token")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The cast to V is unchecked; asking for the wrong view type fails only where the result is
     * used.
     */
    private fun <V : View> view(id: Int): V = activity.findViewById(id)

    /** The rows of a list after a layout pass. */
    private fun rows(id: Int): List<View> {
        val rv = view<RecyclerView>(id)
        // An exact 1080 by 6000 pass makes the RecyclerView bind its rows; positions not laid out
        // give null and mapNotNull drops them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Row titles are shortened: "Mini Racer MOD" shows as "Mini Race...", while "Castle Quest"
     * fits whole.
     */
    private fun titles(id: Int) = rows(id).map { it.findViewById<TextView>(R.id.title).text.toString() }
    /**
     * The banner is read from its adapter's data, not from views, so no layout pass is needed.
     */
    private fun banner() = (view<ViewPager2>(R.id.bannerPager).adapter as BannerAdapter).games.map { it.name }
    /**
     * All four games are in the grid once its adapter reports four items.
     */
    private fun loaded() = waitUntil("games loaded") { view<RecyclerView>(R.id.moreGamesRecycler).adapter!!.itemCount == 4 }

    @Test
    fun homeShowsStandInGames() {
        assertEquals(View.VISIBLE, view<BottomNavigationView>(R.id.bottomNavigation).visibility)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) is HomeFragment)
        loaded()
        // Newest first, Free Fire MAX always last (even with the most downloads).
        assertEquals(listOf("Castle Quest", "Mini Racer MOD", "Zygisk Toolkit", "Free Fire MAX"), banner())
        // The popular list puts the games in an order of its own, different from the banner and
        // the grid.
        assertEquals(listOf("Mini Race...", "Castle Quest", "Zygisk To...", "Free Fire..."), titles(R.id.popularRecycler))
        assertEquals(listOf("Zygisk To...", "Castle Quest", "Mini Race...", "Free Fire..."), titles(R.id.moreGamesRecycler))
        // Row 1 of the popular list is Castle Quest, and its rating view shows the version text
        // "v2.0.1".
        assertEquals("v2.0.1", rows(R.id.popularRecycler)[1].findViewById<TextView>(R.id.rating).text.toString())
    }

    @Test
    fun searchFilters() {
        loaded()
        val search = view<EditText>(R.id.searchEdit)
        search.setText("CASTLE")
        // Upper-case "CASTLE" must still match; 300 ms of looper time lets any delayed filtering
        // run before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitUntil("search castle") { titles(R.id.moreGamesRecycler) == listOf("Castle Quest") }
        // Search narrows the banner as well as the grid.
        assertEquals(listOf("Castle Quest"), banner())

        // The keyboard's search key filters at once.
        search.setText("no existe")
        // The keyboard's search action applies the filter without that delay.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("no match") { view<RecyclerView>(R.id.moreGamesRecycler).adapter!!.itemCount == 0 }
        // With no match, the grid, popular list and banner are all empty.
        assertEquals(0, view<RecyclerView>(R.id.popularRecycler).adapter!!.itemCount)
        assertEquals(emptyList<String>(), banner())
    }

    @Test
    fun chipsFilterByCategory() {
        loaded()
        // Clicks one chip and waits until the grid shows exactly the given titles in that order.
        fun chip(id: Int, grid: List<String>) {
            view<View>(id).performClick()
            waitUntil("chip $grid") { titles(R.id.moreGamesRecycler) == grid }
        }
        chip(R.id.chipApkMod, listOf("Mini Race...", "Free Fire..."))
        chip(R.id.chipRoot, listOf("Castle Quest"))
        chip(R.id.chipZygisk, listOf("Zygisk To..."))
        // Otros: only games outside the three categories above, and the stand-in has none.
        chip(R.id.chipOther, emptyList())
        assertEquals(0, view<RecyclerView>(R.id.popularRecycler).adapter!!.itemCount)
        // The All chip brings back the full grid in its first order.
        chip(R.id.chipAll, listOf("Zygisk To...", "Castle Quest", "Mini Race...", "Free Fire..."))

        view<View>(R.id.viewAllButton).performClick()
        // "View all" only shows a toast.
        assertEquals("Ver todos los juegos", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapOpensDetails() {
        loaded()
        // Row 1 of the grid is Castle Quest, whose game id is 2.
        rows(R.id.moreGamesRecycler)[1].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GameDetailsActivity::class.java.name, intent.component!!.className)
        // The details screen receives the game as Gson JSON in extra_game, decoded here to check
        // id and name.
        val game = Gson().fromJson(intent.getStringExtra("extra_game"), Game::class.java)
        assertEquals(2, game.id)
        assertEquals("Castle Quest", game.name)
    }

    @Test
    fun eachTabOpensItsFragment() {
        val nav = view<BottomNavigationView>(R.id.bottomNavigation)
        for ((item, cls) in listOf(R.id.nav_chat to ChatFragment::class.java, R.id.nav_request to RequestGameFragment::class.java,
            R.id.nav_tutorials to TutorialsFragment::class.java, R.id.nav_profile to ProfileFragment::class.java,
            R.id.nav_home to HomeFragment::class.java)) {
            // Setting selectedItemId goes through the same listener as a tap; home comes last so
            // the loop ends where the screen began.
            nav.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            val shown = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            assertEquals(cls, shown!!.javaClass)
            // The shown fragment must also be resumed, not just attached.
            assertTrue(shown.isResumed)
        }
    }

    @Test
    fun pushTokenReachesServer() {
        // result throws unless the token task has already completed.
        val token = FirebaseMessaging.getInstance().token.result
        // The server receives the token in the background, so its list is polled until the token
        // appears.
        waitUntil("token registered") { token in StubServer.fcmTokens() }
    }
}
