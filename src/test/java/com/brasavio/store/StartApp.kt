/*
 * Drives the app in Robolectric from the splash through at most three screens. For each screen it
 * records texts and a PNG at launch, then advances the main looper in forty steps of 100 ms with
 * short real pauses, and records again. It then builds and sets up the next activity the app asked
 * to start. The loop stops early when no further activity was started.
 */
package com.brasavio.store

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brasavio.store.ui.SplashActivity
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): starts the stand-in server, launches the launcher activity,
 * lets the splash run to its end and follows into each screen it opens, printing the texts each
 * screen shows and writing a PNG of it under target/screens/. With -Dstart.session=true a free
 * (keyless) session is saved first, so the splash leaves for the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("Stand-in server: " + StubServer.ensureStarted())
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        if (System.getProperty("start.session") == "true") {
            SessionManager(app).saveSession(1, "demo", "demo@example.com", "token")
        }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (screen in 1..3) {
            val name = activity.javaClass.simpleName
            show(activity, "$screen-$name-start")
            // Forty steps of 100 ms give each screen 4 s of posted callbacks and timers. The real
            // 25 ms sleeps let work on background threads finish between steps.
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(25)
            }
            show(activity, "$screen-$name")
            val next = shadowOf(app).nextStartedActivity ?: break
            // Only the component's class name is used to pick the activity class. The intent
            // itself is passed along, so its extras reach the new screen.
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName} ($name)")
        texts(root).forEach { println("   $it") }
        // coerceAtLeast(1) keeps createBitmap from throwing when a window has not been laid out
        // and reports a width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        // mkdirs creates target/screens on the first run and does nothing once it exists.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   PNG: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        // The visibility check comes first, so hidden subtrees are skipped entirely, and blank
        // texts are dropped on the next line.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
