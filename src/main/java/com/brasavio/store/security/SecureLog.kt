/*
 * Forwards debug, warning and error messages unchanged to the matching Log methods.
 */
package com.brasavio.store.security

import android.util.Log

/** The app's log calls, handed on to android.util.Log. */
object SecureLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
