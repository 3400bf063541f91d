/*
 * Gives the Robolectric tests a themed host activity for fragments and two ways to drive the main
 * looper. One polls a condition against a wall-clock deadline. The other navigates away from a
 * fragment and waits until its lifecycle scope has no child jobs. The main thread's exception
 * handler is swapped only during that wait and restored in finally, so a crash becomes an
 * assertion failure after the handler is back.
 */
package com.brasavio.store

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shows a fragment in a plain themed activity, as the main screen's tab container would. */
fun <F : Fragment> showIn(fragment: F): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme must be set before setup runs onCreate, because AppCompatActivity rejects a theme
    // that is not based on AppCompat.
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    // commitNow adds the fragment synchronously, so its view exists when showIn returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

/** Runs the main looper until [cond] holds, failing after [timeoutMs]. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        // The deadline uses wall-clock time, and the loop idles the looper with real 20 ms pauses
        // so results from background threads get posted.
        assertTrue("timeout: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Puts another screen in [fragment]'s place with the fragment kept on the back stack, so its view is
 * destroyed while a request may still be out, then runs the main looper (5 s of timers too) until
 * the fragment's coroutines have ended. What they left uncaught, a crash on a device, fails the test.
 */
fun leaveAndSettle(fragment: Fragment) {
    val main = Thread.currentThread()
    val before = main.uncaughtExceptionHandler
    var crash: Throwable? = null
    main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crash = e }
    try {
        val manager = fragment.parentFragmentManager
        // addToBackStack keeps the fragment instance alive while destroying only its view, which
        // is the state this helper sets out to reach.
        manager.beginTransaction().replace(fragment.id, Fragment()).addToBackStack(null).commit()
        manager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The scope job's children are the fragment's running coroutines. Once none remain, every
        // request has finished or been cancelled.
        waitUntil("coroutines of the left screen ended") { fragment.lifecycleScope.coroutineContext.job.children.none() }
    } finally {
        main.uncaughtExceptionHandler = before
    }
    crash?.let { throw AssertionError("crashed once the view was gone", it) }
}
