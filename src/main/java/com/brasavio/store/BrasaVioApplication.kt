/*
 * Sets up app-wide services when the process starts and tracks whether any activity is visible. It
 * initializes the Retrofit client, starts a config fetch, and counts started activities to report
 * foreground and background changes to DownloadOverlayManager.
 */
package com.brasavio.store

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.utils.AppConfigManager
import com.brasavio.store.utils.DownloadOverlayManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BrasaVioApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Inicializar Retrofit con el contexto de la app
        RetrofitClient.init(this)

        // Obtener configuración de la app
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // The fetch runs asynchronously, so onCreate returns before the config arrives;
        // SupervisorJob keeps one failing child from cancelling the scope.
        appScope.launch {
            AppConfigManager.fetchConfig()
        }

        // Registrar lifecycle callbacks para el overlay de descarga
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Counts activities between onStart and onStop. When A opens B, B starts before A
            // stops, so the count goes 1, 2, 1 and never reaches zero.
            private var activityReferences = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                if (++activityReferences == 1) {
                    // App entró en foreground
                    DownloadOverlayManager.setAppInForeground(true)
                }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Only the step from one to zero reports background.
                if (--activityReferences == 0) {
                    // App salió a background
                    DownloadOverlayManager.setAppInForeground(false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
