/*
 * Robolectric tests of the tutorials tab, run against the in-process stub server: the two-column
 * grid, view-count labels, tapping a card, and the video player activity. Each test starts the
 * server first. The tap test reads the server's view count before showing the fragment, then polls
 * until that count has risen by one after the tap. The player is built from the same intent the
 * tap started, so the extras the fragment writes are the ones the player reads.
 */
package com.brasavio.store.tabs

import com.brasavio.store.leaveAndSettle
import com.brasavio.store.waitUntil
import com.brasavio.store.showIn
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.api.Tutorial
import com.brasavio.store.ui.VideoPlayerActivity
import com.brasavio.store.ui.adapters.TutorialAdapter
import com.brasavio.store.ui.fragments.TutorialsFragment
import com.brasavio.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialsTest {
    @Before
    fun setUp() {
        StubServer.ensureStarted()
    }

    /**
     * Reads a tutorial's current view count directly from the server through the app's own
     * Retrofit service; first throws if no tutorial has that id.
     */
    private fun serverViews(id: Int) = runBlocking {
        RetrofitClient.apiService.getTutorials().body()!!.tutorials.first { it.id == id }.views
    }

    @Test
    fun gridWithCounts_tapCountsViewAndOpensPlayer() {
        // Taken before the tap, which raises the count on the server; the card label is expected
        // to show this value.
        val views = serverViews(1)
        val f = TutorialsFragment().also { showIn(it) }
        val rv = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Polls until the fragment makes the list visible, which the test takes as the sign that
        // the tutorials have loaded.
        waitUntil("tutorials shown") { rv.visibility == View.VISIBLE }
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        val cards = rows(rv)
        assertEquals("Cómo instalar un XAPK", cards[0].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("👁 $views vistas", cards[0].findViewById<TextView>(R.id.tvViews).text.toString())
        assertEquals(View.VISIBLE, cards[0].findViewById<View>(R.id.tvFeatured).visibility)
        assertEquals(View.GONE, cards[1].findViewById<View>(R.id.tvFeatured).visibility)

        // The tap must both start the player and report a view; the report completes
        // asynchronously, so the count is polled below.
        cards[0].performClick()
        val intent = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("BrasaVio001", intent.getStringExtra("video_id"))
        assertEquals("youtube", intent.getStringExtra("video_type"))
        waitUntil("view counted") { serverViews(1) == views + 1 }

        // setup() runs the full create, start and resume sequence, so the assertion relies on the
        // media item being set by then.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        // The bare id from the intent must come out as a full watch URL for the given video type.
        val uri = player.findViewById<PlayerView>(R.id.playerView).player!!.currentMediaItem!!.localConfiguration!!.uri
        assertEquals("https://www.youtube.com/watch?v=BrasaVio001", uri.toString())
    }

    @Test
    fun leavingWhileTutorialsLoad_noCrash() = leaveAndSettle(TutorialsFragment().also { showIn(it) })

    @Test
    fun viewCountsAbbreviated() {
        // Only the views argument differs between the three rows.
        fun tutorial(views: Int) = Tutorial(1, "t", null, "v", "youtube", null, "", null, null, null, views, 0, "active", "")
        val adapter = TutorialAdapter(arrayListOf(tutorial(999), tutorial(1_234), tutorial(1_500_000))) {}
        // The parent carries the app theme so the row layout's theme attributes resolve when
        // inflating outside an activity.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // Holders are created and bound directly through the adapter, so no layout pass is needed:
        // 999 stays whole, 1,234 becomes 1.2K and 1,500,000 becomes 1.5M.
        val texts = (0..2).map { i ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }.binding.tvViews.text.toString()
        }
        assertEquals(listOf("👁 999 vistas", "👁 1.2K vistas", "👁 1.5M vistas"), texts)
    }

    @Test
    fun playerWithoutVideoId_closes() {
        // The intent has a type but no video_id extra, and the activity must finish itself during
        // setup.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent().putExtra("video_type", "pixeldrain")).setup().get()
        assertTrue(player.isFinishing)
    }
}
