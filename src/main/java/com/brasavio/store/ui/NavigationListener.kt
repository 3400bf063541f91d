/*
 * Serves MainActivity as both the bottom-navigation item listener and the completion callback for
 * a Firebase Cloud Messaging token task. A selected item maps to a fragment passed to
 * showFragment. A successful token task sends its result through sendTokenToServer on the IO
 * dispatcher, and a failed one logs the exception.
 */
package com.brasavio.store.ui

import android.util.Log
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.brasavio.store.R
import com.brasavio.store.ui.fragments.ChatFragment
import com.brasavio.store.ui.fragments.HomeFragment
import com.brasavio.store.ui.fragments.ProfileFragment
import com.brasavio.store.ui.fragments.RequestGameFragment
import com.brasavio.store.ui.fragments.TutorialsFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationListener(val activity: MainActivity) : NavigationBarView.OnItemSelectedListener,
    OnCompleteListener<String> {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Each selection creates a new fragment instance, even when the same item is chosen again.
        val selectedFragment: Fragment = when (item.itemId) {
            R.id.nav_home -> {
                HomeFragment()
            }

            R.id.nav_chat -> {
                ChatFragment()
            }

            R.id.nav_request -> {
                RequestGameFragment()
            }

            R.id.nav_tutorials -> {
                TutorialsFragment()
            }

            R.id.nav_profile -> {
                ProfileFragment()
            }

            else -> return false
        }

        this.activity.showFragment(selectedFragment)
        // Returning true lets the navigation bar show the item as selected; unknown ids returned
        // false above, which leaves the current selection unchanged.
        return true
    }

    override fun onComplete(task: Task<String>) {

        if (task.isSuccessful) {
            val token = task.result

            android.util.Log.d("FCM", "🔑 Token FCM obtenido")

            // This standalone scope is not tied to the activity lifecycle, so the token upload can
            // continue after the activity is gone.
            CoroutineScope(Dispatchers.IO).launch {
                this@NavigationListener.activity.sendTokenToServer(
                    token
                )
            }
        } else {
            Log.e(
                "FCM",
                "❌ Error al obtener token FCM",
                task.exception
            )
        }
    }
}
