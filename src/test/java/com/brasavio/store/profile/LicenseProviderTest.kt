/*
 * Exercises LicenseProvider through the Robolectric content resolver, with the package manager
 * told which package owns the calling uid. One test reads the proxy flag as a listed caller. One
 * shows that an unlisted caller gets no cursor. One shows that the licence file is served only
 * until its text is altered.
 */
package com.brasavio.store.profile

import android.os.Binder
import com.brasavio.store.provider.LicenseProvider
import com.brasavio.store.security.LicenseFileGenerator
import com.brasavio.store.utils.ProxyPreferences
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseProviderTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Maps whatever uid Binder.getCallingUid() reports during the test to pkg, so a provider that
     * looks up its caller's packages by that uid finds pkg.
     */
    private fun callerIs(pkg: String) = shadowOf(app.packageManager).setPackagesForUid(Binder.getCallingUid(), pkg)

    /**
     * Returns the named column of the first row, or null when the provider gives no cursor or an
     * empty one; use closes the cursor in both cases.
     */
    private fun query(uri: android.net.Uri, column: String): String? =
        app.contentResolver.query(uri, null, null, null, null)?.use { if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(column)) else null }

    @Test
    fun proxyFlagAnswersListedCaller() {
        ProxyPreferences.setProxyEnabled(app, true)
        callerIs("com.dts.freefiremax")
        assertEquals("1", query(LicenseProvider.PROXY_FLAG_URI, "enabled"))
    }

    @Test
    fun unlistedCallerIsRefused() {
        callerIs("com.example.other")
        assertNull(app.contentResolver.query(LicenseProvider.PROXY_FLAG_URI, null, null, null, null))
    }

    @Test
    fun licenceFileIsGivenOnlyWhileItsSignatureHolds() {
        callerIs("com.cuban.mods")
        // The generator writes brasavio.cm in filesDir, and the next lines read it back as the
        // exact text the provider must return.
        LicenseFileGenerator.generateLicenseFile(app, 3, "Eva", "KEY-TEST-0003", "t0k", 30, 0L)
        val file = File(app.filesDir, "brasavio.cm")
        assertEquals(file.readText(), query(LicenseProvider.LICENSE_URI, "license"))
        // Changing the stored name from "Eva" to "Eve" leaves the file's signature stale, so the
        // same URI must now answer with no cursor at all.
        file.writeText(file.readText().replace("Eva", "Eve"))
        assertNull(app.contentResolver.query(LicenseProvider.LICENSE_URI, null, null, null, null))
    }
}
