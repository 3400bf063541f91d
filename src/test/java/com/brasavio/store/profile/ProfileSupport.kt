package com.brasavio.store.profile

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shows a fragment in a plain themed activity, as the main screen's tab container would. */
fun <F : Fragment> showIn(fragment: F): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!cond()) {
        assertTrue("timeout: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Runs [block] with the server unreachable (every HTTP request goes to a dead proxy), as when the
 * phone is offline.
 */
fun offline(block: () -> Unit) {
    val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
    val old = keys.map { System.getProperty(it) }
    val field = RetrofitClient::class.java.getDeclaredField("okHttpClient\$delegate").apply { isAccessible = true }
    val client = (field.get(null) as Lazy<*>).value as OkHttpClient
    try {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "1")
        System.setProperty("http.nonProxyHosts", "")
        client.connectionPool.evictAll()
        block()
    } finally {
        keys.zip(old).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }
}
