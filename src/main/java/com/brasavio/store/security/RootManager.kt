/*
 * Each call starts a new thread, and the latest result replaces the remembered one.
 */
package com.brasavio.store.security

import kotlin.concurrent.thread

/**
 * Asks for a root shell with `su` off the main thread, and remembers whether it got one. Where
 * there is no su, the answer is false.
 */
object RootManager {
    @Volatile
    private var rooted = false

    fun requestRoot(cb: (Boolean) -> Unit) {
        thread(name = "root-request") {
            // Volatile, so hasRoot on another thread sees the value written here.
            rooted = try {
                val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
                // Both a zero exit code and "uid=0" in the output are needed; a missing su binary
                // throws and becomes false.
                process.waitFor() == 0 && process.inputStream.bufferedReader().readText().contains("uid=0")
            } catch (e: Exception) {
                false
            }
            // The callback runs on this background thread, not the main thread.
            cb(rooted)
        }
    }

    fun hasRoot(): Boolean = rooted
}
