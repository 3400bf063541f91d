/*
 * Opens ScreenshotsActivity with game 2's screenshot list from StubServer and a start position. It
 * then pages through the list, checking the one-based label, and checks that the floating button
 * closes the activity. A second test checks encodeUrl on a URL that contains a space.
 */
package com.brasavio.store.tabs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.ui.ScreenshotsActivity
import com.brasavio.store.utils.encodeUrl
import com.brasavio.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenshotsTest {
    @Test
    fun pagesThreeScreenshots_labelFollows_fabCloses() {
        StubServer.ensureStarted()
        val shots = runBlocking { RetrofitClient.apiService.getGameById(2).body()!!.data[0].screenshots }
        assertEquals(3, shots.size)
        val intent = Intent(RuntimeEnvironment.getApplication(), ScreenshotsActivity::class.java)
            .putStringArrayListExtra("screenshots", ArrayList(shots))
            .putExtra("position", 1)
        val activity = Robolectric.buildActivity(ScreenshotsActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val label = activity.findViewById<TextView>(R.id.label)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        assertEquals("2/3", label.text.toString())

        // Without smooth scrolling the page changes at once, and idle lets the posted page-change
        // work update the label.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3/3", label.text.toString())
        pager.setCurrentItem(0, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1/3", label.text.toString())

        activity.findViewById<View>(R.id.fab).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun spacedUrlKeepsItsQueryFragmentAndEncodings() {
        // Only the space becomes %20; the existing %2B, the query and the fragment pass through
        // unchanged.
        assertEquals("https://cdn.example/shots/a%20b%2B1.png?w=360#top", "https://cdn.example/shots/a b%2B1.png?w=360#top".encodeUrl())
    }
}
