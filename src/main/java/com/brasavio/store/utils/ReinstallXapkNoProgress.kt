/*
 * A shared progress callback that ignores every value it receives.
 */
package com.brasavio.store.utils

internal object ReinstallXapkNoProgress : (Int) -> Unit {
    override fun invoke(progress: Int) {}
}
