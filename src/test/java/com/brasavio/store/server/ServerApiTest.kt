/*
 * Calls StubServer through the app's Retrofit client and checks its answers against the seeded
 * data. The tests cover the games list, a refused key check and the chat username rule. A final
 * test checks that a game's file parses as an APK with the listed package and version, and that it
 * is served in byte ranges.
 */
package com.brasavio.store.server

import android.content.pm.PackageManager
import com.brasavio.store.data.api.KeyVerifyRequest
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.models.UserConfig
import com.brasavio.stubs.StubServer
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    private lateinit var base: String

    @Before
    fun setUp() {
        base = StubServer.ensureStarted()
    }

    @Test
    fun retrofitClientListsTheGamesTheStandInHolds() = runBlocking {
        // Names are read straight from the seed file, relative to the working directory, so the
        // test follows whatever that file holds.
        val seeded = JsonParser.parseString(File("stubs/data/games.json").readText()).asJsonArray
            .map { it.asJsonObject.get("name").asString }

        val body = RetrofitClient.apiService.getGames().body()!!

        assertTrue(body.success)
        assertEquals(seeded.size, body.total)
        assertEquals(seeded.sorted(), body.data.map { it.name }.sorted())
        // Every APK and cover URL is absolute, built on the server's own base address.
        assertTrue(body.data.all { it.apk_url.startsWith(base) && it.cover_image.startsWith(base) })
    }

    @Test
    fun licenceCheckIsRefused() = runBlocking {
        val response = RetrofitClient.apiService.verifyKey(KeyVerifyRequest("BRASA-0000-0000", "hwid-1", "hwid-alt"))

        assertFalse(response.body()!!.success)
        assertTrue(response.body()!!.message.isNotEmpty())
        assertNull(response.body()!!.data)
    }

    @Test
    fun chatUsernameTakenByAnotherDeviceIsRefused() = runBlocking {
        val api = RetrofitClient.apiService
        assertTrue(api.saveUserConfig(UserConfig("device-a", "Lucia")).body()!!.success)

        // Usernames clash regardless of case: "lucia" collides with device-a's "Lucia", and
        // device-b is left with no username stored.
        val refused = api.saveUserConfig(UserConfig("device-b", "lucia")).body()!!

        assertFalse(refused.success)
        assertEquals("El nombre de usuario ya está en uso", refused.message)
        assertNull(api.getUserConfig("device-b").body()!!.username)
    }

    @Test
    fun gameFileIsAnApkWithTheListedVersionAndServesRanges() = runBlocking {
        val game = RetrofitClient.apiService.getGamesByCategory("ZYGISK").body()!!.data.single()
        val file = File.createTempFile("game", ".apk")
        file.writeBytes(RetrofitClient.apiService.downloadApk(game.apk_url).body()!!.bytes())

        val info = RuntimeEnvironment.getApplication().packageManager
            .getPackageArchiveInfo(file.path, PackageManager.PackageInfoFlags.of(0))!!
        // The catalogue package name carries a ".mod" suffix that the APK's own package name
        // lacks.
        assertEquals(game.package_name.removeSuffix(".mod"), info.packageName)
        assertEquals(game.version, info.versionName)

        // A plain OkHttpClient asks for bytes 10 to 19 inclusive (ten bytes); the reply is 206,
        // gives the full length after the slash, and matches the same slice of the full download.
        val ranged = OkHttpClient().newCall(Request.Builder().url(game.apk_url).header("Range", "bytes=10-19").build()).execute()
        assertEquals(206, ranged.code)
        assertEquals("bytes 10-19/${file.length()}", ranged.header("Content-Range"))
        assertEquals(file.readBytes().copyOfRange(10, 20).toList(), ranged.body!!.bytes().toList())
    }
}
