/*
 * Checks that RootManager answers no root when no su can be found, waiting up to ten seconds for
 * its callback on a latch.
 */
package com.brasavio.store.start

import com.brasavio.store.security.RootManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Runs in the surefire execution whose PATH holds no su (see pom.xml). */
class RootManagerTest {
    @Test
    fun answersFalseWithoutSu() {
        val answered = CountDownLatch(1)
        // Starts true, so the assertion fails unless the callback really delivered false.
        var result = true
        RootManager.requestRoot { result = it; answered.countDown() }
        assertTrue(answered.await(10, TimeUnit.SECONDS))
        assertFalse(result)
        assertFalse(RootManager.hasRoot())
    }
}
