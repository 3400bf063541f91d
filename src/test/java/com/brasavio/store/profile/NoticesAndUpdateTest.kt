/*
 * Drives the in-app notices and the update check against StubServer. The notification test stacks
 * one PremiumNotification of each type in an AppCompatActivity and follows them through a manual
 * close and then their own timeout. Both update tests raise the server's version to 2. When the
 * installed versionCode is also 2, no update is required; otherwise SplashActivity is held behind
 * a non-cancelable dialog whose download ends at the package installer. Each update test puts the
 * server back to version 1 in finally, because UpdateChecker.updateRequired is shared state that
 * later tests read.
 */
package com.brasavio.store.profile

import com.brasavio.store.waitUntil
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brasavio.store.R
import com.brasavio.store.ui.SplashActivity
import com.brasavio.store.utils.PremiumNotification
import com.brasavio.store.utils.UpdateChecker
import com.brasavio.stubs.StubServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NoticesAndUpdateTest {
    @Before
    fun server() {
        StubServer.ensureStarted()
    }

    @Test
    fun premiumNotificationOfEachTypeShowsAndCloses() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Setting the theme before setup() means the activity is created with AppTheme already
        // applied, which the notification views inflated into it need.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        PremiumNotification.Type.values().forEach { PremiumNotification.show(activity, "Mensaje $it", it) }
        // Runs whatever show() posted to the main looper before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val container = activity.findViewById<ViewGroup>(R.id.notification_container)
        val titles = (0 until container.childCount).map {
            container.getChildAt(it).findViewById<TextView>(R.id.tv_notification_title).text.toString()
        }
        // Titles come out in Type.values() order: one card per type, in the order they were shown.
        assertEquals(listOf("✅ Éxito", "❌ Error", "⚠️ Advertencia", "ℹ️ Información"), titles)
        container.getChildAt(0).findViewById<android.view.View>(R.id.btn_close_notification).performClick()
        // After the first card's close button and 500 ms of looper time, only that card is gone,
        // leaving 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(3, container.childCount)
        // Five more seconds of looper time lets the remaining cards close on their own, leaving
        // the container empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, container.childCount)
    }

    @Test
    fun installedLatestVersionIsNotAskedToUpdate() {
        // The server now reports version 2, newer than the version 1 that finally restores.
        StubServer.raiseVersion(2)
        try {
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            controller.get().setTheme(R.style.AppTheme)
            val activity = controller.setup().get()
            // Robolectric's package info for this app is edited in place so that the installed
            // versionCode matches the server's 2.
            shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionCode = 2
            UpdateChecker.checkForUpdates(activity)
            // The comparison finishes off the main thread; its log line starts with one of these
            // two marks whichever way it ends, so seeing either means the flag is final.
            waitUntil("versions compared", 15_000) { ShadowLog.getLogsForTag("UpdateChecker").any { it.msg.startsWith("✅") || it.msg.startsWith("🚀") } }
            assertFalse(UpdateChecker.updateRequired)
        } finally {
            StubServer.raiseVersion(1, "1.0")
        }
    }

    @Test
    fun raisedVersionBlocksSplashAndDownloadReachesInstaller() {
        StubServer.raiseVersion(2)
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // SplashActivity starts the update check itself; the test waits until that check's
            // AlertDialog is on screen.
            waitUntil("update dialog", 15_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            assertTrue(UpdateChecker.updateRequired)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The dialog can't be cancelled. Four seconds of looper time is enough for the splash
            // to leave in SplashTest, but here the splash neither finishes nor starts another
            // activity.
            assertFalse(shadowOf(dialog).isCancelable)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertFalse(splash.isFinishing)
            assertEquals(null, shadowOf(splash).nextStartedActivity)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            var install: Intent? = null
            // The download runs off the main thread, so nextStartedActivity is polled until the
            // installer intent appears.
            waitUntil("installer intent", 15_000) { install = shadowOf(splash).nextStartedActivity; install != null }
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            assertEquals("content", install!!.data!!.scheme)
            // The APK lands in app-specific external storage and must be over 1,000,000 bytes, so
            // a full package was written rather than a short error body.
            assertTrue(java.io.File(splash.getExternalFilesDir(null), "store_update.apk").length() > 1_000_000)
            // The installer was left without installing: a later check still asks for the update.
            UpdateChecker.checkForUpdates(splash)
            waitUntil("update asked again", 15_000) { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } }
            ShadowDialog.getLatestDialog().dismiss()
        } finally {
            // Leave the stand-in and the checker as other tests expect them.
            StubServer.raiseVersion(1, "1.0")
            // A check with the server back at version 1 runs so that updateRequired is cleared
            // before any other test in this process reads it.
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            controller.get().setTheme(R.style.AppTheme)
            UpdateChecker.checkForUpdates(controller.setup().get())
            waitUntil("update flag cleared", 15_000) { !UpdateChecker.updateRequired }
        }
    }
}
