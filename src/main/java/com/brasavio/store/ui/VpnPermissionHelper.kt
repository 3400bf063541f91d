/*
 * Wraps VpnService.prepare. When the system returns a consent intent, the user is asked, the
 * answer arrives in the activity under requestCode, and onReady is not called here.
 */
package com.brasavio.store.ui

import android.app.Activity
import android.net.VpnService

/** Asks for the VPN permission where it is still missing; otherwise runs onReady at once. */
object VpnPermissionHelper {
    fun checkAndRequestPermission(activity: Activity, requestCode: Int, onReady: () -> Unit) {
        val prepareIntent = VpnService.prepare(activity)
        if (prepareIntent != null) {
            activity.startActivityForResult(prepareIntent, requestCode)
        } else {
            onReady()
        }
    }
}
