/*
 * Stand-in for Google's push service client (Firebase Cloud Messaging's FirebaseMessaging), which
 * can't be reached here and is not a dependency. It issues one token per install (a random UUID
 * kept for the process) through a play-services-tasks Task, as the real getToken() does.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * The token Task is always already complete with a random UUID for the process, whereas Firebase
 * fetches its token and can fail.
 */
class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    companion object {
        private val installToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
