/*
 * Hosts the store's main screen. On creation, a coroutine first asks LicenseExpirationChecker
 * whether the license has expired, then checks UpdateChecker.updateRequired. Only when neither
 * blocks does it wire the bottom navigation, request the messaging token and show HomeFragment.
 * Every resume repeats the license check and, if it passes, runs the update check, so a blocking
 * state that appears later is caught when the user returns. showFragment swaps the content of
 * nav_host_fragment.
 */
package com.brasavio.store.ui

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brasavio.store.R
import com.brasavio.store.databinding.ActivityMainBinding
import com.brasavio.store.ui.fragments.HomeFragment
import com.brasavio.store.utils.LicenseExpirationChecker
import com.brasavio.store.utils.UpdateChecker
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Replaces whatever fragment is in nav_host_fragment, with a fade. No back-stack entry is
     * added, so Back does not return to the previous fragment.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out
            )
            .replace(R.id.nav_host_fragment, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifecycleScope.launch {
            // ✅ VERIFICAR EXPIRACIÓN DE LICENCIA AL INICIO
            val isExpired = LicenseExpirationChecker.checkAndShowExpirationDialog(this@MainActivity)

            if (isExpired) {
                // El diálogo ya se mostró, no continuar con la carga normal
                return@launch
            }

            // 🚨 PRIMERO VERIFICAR SI YA HAY ACTUALIZACIÓN OBLIGATORIA PENDIENTE
            if (UpdateChecker.updateRequired) {
                Log.w(TAG, "\uD83D\uDD12 CARGA BLOQUEADA - Actualizaci\u00f3n obligatoria pendiente")
                return@launch
            }

            binding.bottomNavigation.setOnItemSelectedListener(
                NavigationListener(this@MainActivity)
            )

            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                NavigationListener(this@MainActivity)
            )

            // Only on first creation. After recreation the fragment manager restores the existing
            // fragment, and replacing it here would discard that restored instance.
            if (savedInstanceState == null) {
                showFragment(HomeFragment())
            }
        }
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            // ✅ VERIFICAR EXPIRACIÓN DE LICENCIA AL VOLVER
            val isExpired = LicenseExpirationChecker.checkAndShowExpirationDialog(this@MainActivity)

            if (!isExpired) {
                // Solo verificar actualizaciones si la licencia está vigente
                UpdateChecker.checkAndShowUpdateIfNeeded(this@MainActivity)
            }
        }
    }
}
