/*
 * Stand-in for the app's own server, which can't be reached here: the PANEL_ADMIN/ *.php API that
 * RetrofitClient, UpdateChecker (api_check_version.php) and sendTokenToServer
 * (api_register_fcm_token.php) call, the licence server's endpoints, and the host of game files,
 * covers, screenshots, thumbnails and chat images.
 *
 * An in-process HTTP server (JDK com.sun.net.httpserver + Gson) on 127.0.0.1 and a free port. Its
 * state lives in memory, seeded from the JSON files in stubs/data (games, app config, version info,
 * tutorials). Game files are real APK/XAPK files built with Debian's aapt into target/stub-files
 * on first start. The licence endpoints always refuse: nothing here creates or accepts a key.
 *
 * Tests call StubServer.ensureStarted(); standalone: run main (optional argument: port).
 */
package com.brasavio.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

object StubServer {
    private const val PROPERTY = "brasavio.server"
    private const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
    /** Seed-only fields of games.json / tutorials.json that the app's models don't have. */
    private val SEED_ONLY = setOf("file_type", "version_code", "color", "screenshot_count")
    private const val PAD_BYTES = 1_150_000 // the app rejects downloads under 1 MB

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    @Volatile private var base: String? = null

    private val dataDir get() = File(System.getProperty("brasavio.stubs.data") ?: "stubs/data")
    private val outDir get() = File(System.getProperty("brasavio.stubs.out") ?: "target/stub-files")

    // In-memory state (guarded by lock)
    private val games = mutableListOf<JsonObject>()
    private val tutorials = mutableListOf<JsonObject>()
    private var appConfig = JsonObject()
    private var version = JsonObject()
    private val gameFiles = HashMap<Int, File>()
    private var updateFile: File? = null
    private val reports = mutableListOf<Map<String, Any?>>()
    private val fcmTokens = LinkedHashMap<String, String>()
    private val chatNames = HashMap<String, String>()
    private val lastSeen = HashMap<String, Long>()
    private val messages = mutableListOf<Map<String, Any?>>()
    private val chatImages = HashMap<String, ByteArray>()
    private val gameRequests = mutableListOf<Map<String, Any?>>()
    private val users = mutableListOf<MutableMap<String, Any?>>()

    /**
     * Starts the server once per class loader, points System property brasavio.server at it, returns the base URL.
     * Robolectric gives each sandbox (e.g. another @GraphicsMode) its own copy of this object and server, while the
     * property is JVM-wide: every call re-points it, so the app talks to the server this caller reads.
     */
    @JvmStatic
    fun ensureStarted(): String = start(0)

    @JvmStatic
    fun main(args: Array<String>) {
        println("StubServer: " + start(args.firstOrNull()?.toInt() ?: 0))
        CountDownLatch(1).await()
    }

    /** Raises the version api_check_version.php announces (and rebuilds the update APK it serves). */
    fun raiseVersion(versionId: Int, versionName: String = "1.$versionId") = synchronized(lock) {
        version.addProperty("version_id", versionId)
        version.addProperty("version_name", versionName)
        updateFile = buildUpdateApk()
    }

    /** The push tokens api_register_fcm_token.php stored, in arrival order. */
    fun fcmTokens(): List<String> = synchronized(lock) { fcmTokens.keys.toList() }

    private fun start(port: Int): String = synchronized(lock) {
        base?.let { System.setProperty(PROPERTY, it); return it }
        load()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "StubServer").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        base = url
        System.setProperty(PROPERTY, url)
        url
    }

    // ─── Seed data and files ───────────────────────────────────────────────

    private fun load() {
        require(dataDir.isDirectory) { "stubs/data not found in ${File("").absolutePath} (set -Dbrasavio.stubs.data)" }
        fun read(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())
        games.clear()
        tutorials.clear()
        read("games.json").asJsonArray.mapTo(games) { it.asJsonObject }
        read("tutorials.json").asJsonArray.mapTo(tutorials) { it.asJsonObject }
        appConfig = read("app_config.json").asJsonObject
        version = read("version.json").asJsonObject
        outDir.mkdirs()
        for (g in games) gameFiles[g.int("id")] = buildGameFile(g)
        updateFile = buildUpdateApk()
    }

    private fun buildGameFile(g: JsonObject): File {
        val pkg = g.str("package_name")!!.removeSuffix(".mod") // the installed package has no ".mod"
        val vc = g.int("version_code")
        val vn = g.str("version")!!
        val xapk = g.str("file_type") == "xapk"
        val out = File(outDir, "${g.str("name")!!.replace(Regex("[^A-Za-z0-9]+"), "_")}_${vn}_${g.int("id")}." + if (xapk) "xapk" else "apk")
        if (out.isFile) return out
        if (!xapk) return aapt(out, pkg, vc, vn, g.str("name"), null, PAD_BYTES)
        val work = Files.createTempDirectory("stubxapk").toFile()
        try {
            val baseApk = aapt(File(work, "base.apk"), pkg, vc, vn, g.str("name"), null, PAD_BYTES)
            val split = "config.arm64_v8a"
            val splitApk = aapt(File(work, "$split.apk"), pkg, vc, vn, null, split, 0)
            val obb = "Android/obb/$pkg/main.$vc.$pkg.obb"
            val manifest = mapOf(
                "xapk_version" to 2, "package_name" to pkg, "name" to g.str("name"),
                "version_code" to vc.toString(), "version_name" to vn, "min_sdk_version" to "21", "target_sdk_version" to "35",
                "split_apks" to listOf(mapOf("file" to "base.apk", "id" to "base"), mapOf("file" to "$split.apk", "id" to split)),
                "expansions" to listOf(mapOf("file" to obb, "install_location" to "EXTERNAL_STORAGE", "install_path" to obb))
            )
            val tmp = File(outDir, out.name + ".tmp" + ProcessHandle.current().pid())
            ZipOutputStream(tmp.outputStream()).use { zip ->
                fun put(name: String, bytes: ByteArray) { zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
                put("manifest.json", gson.toJson(manifest).toByteArray())
                put("base.apk", baseApk.readBytes())
                put("$split.apk", splitApk.readBytes())
                put(obb, Random(pkg.hashCode()).nextBytes(64 * 1024))
            }
            Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            return out
        } finally {
            work.deleteRecursively()
        }
    }

    private fun buildUpdateApk(): File {
        val vn = version.str("version_name")!!
        val out = File(outDir, "BrasaVio_${vn}_update.apk")
        return if (out.isFile) out else aapt(out, version.str("package_name")!!, version.int("version_id"), vn, "BrasaVio", null, PAD_BYTES)
    }

    /** Builds an APK with Debian's aapt from a generated manifest (plus a label resource and padding asset). */
    private fun aapt(out: File, pkg: String, versionCode: Int, versionName: String, label: String?, split: String?, pad: Int): File {
        val work = Files.createTempDirectory("stubapk").toFile()
        try {
            val manifest = File(work, "AndroidManifest.xml")
            manifest.writeText(
                """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"""" +
                    (if (split != null) """ split="$split"""" else "") +
                    """ android:versionCode="$versionCode" android:versionName="${xml(versionName)}">""" + "\n" +
                    """  <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="35"/>""" + "\n" +
                    """  <application android:hasCode="false"""" + (if (label != null) """ android:label="@string/app_name"""" else "") + "/>\n</manifest>\n"
            )
            val cmd = mutableListOf("aapt", "package", "-f", "-M", manifest.path, "-I", System.getProperty("brasavio.framework") ?: FRAMEWORK)
            if (label != null) {
                File(work, "res/values").mkdirs()
                File(work, "res/values/strings.xml").writeText("<resources><string name=\"app_name\">${xml(label)}</string></resources>\n")
                cmd += listOf("-S", File(work, "res").path)
            }
            if (pad > 0) {
                File(work, "assets").mkdirs()
                File(work, "assets/data.bin").writeBytes(Random(pkg.hashCode() + versionCode).nextBytes(pad))
                cmd += listOf("-A", File(work, "assets").path)
            }
            val tmp = File(work, "out.apk")
            cmd += listOf("-F", tmp.path)
            val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
            val log = p.inputStream.bufferedReader().readText()
            check(p.waitFor() == 0 && tmp.isFile) { "aapt failed for ${out.name}: $log" }
            out.parentFile.mkdirs()
            val staged = File(out.parentFile, out.name + ".tmp" + ProcessHandle.current().pid())
            tmp.copyTo(staged, overwrite = true)
            Files.move(staged.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            return out
        } finally {
            work.deleteRecursively()
        }
    }

    // ─── HTTP plumbing ─────────────────────────────────────────────────────

    private class Reply(val code: Int, val body: Any)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/files/") -> serveFile(ex, path.removePrefix("/files/"))
                path.startsWith("/PANEL_ADMIN/") -> {
                    val reply = try {
                        api(path.removePrefix("/PANEL_ADMIN/"), ex)
                    } catch (e: IllegalStateException) {
                        Reply(400, fail(e.message ?: "Solicitud inválida"))
                    }
                    sendJson(ex, reply)
                }
                else -> sendJson(ex, Reply(404, fail("No encontrado")))
            }
        } catch (e: Exception) {
            runCatching { sendJson(ex, Reply(500, fail("Error interno: ${e.message}"))) }
        } finally {
            ex.close()
        }
    }

    private fun sendJson(ex: HttpExchange, reply: Reply) {
        val bytes = gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.set("Content-Length", bytes.size.toString())
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    private fun fail(message: String) = mapOf("success" to false, "message" to message)

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun jsonBody(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val el = runCatching { JsonParser.parseString(text) }.getOrNull()
        check(el != null && el.isJsonObject) { "JSON inválido" }
        return el.asJsonObject
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.int(key: String): Int = get(key).asInt
    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "\\'")
    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    // ─── API ───────────────────────────────────────────────────────────────

    private fun api(name: String, ex: HttpExchange): Reply {
        val get = ex.requestMethod == "GET"
        val post = ex.requestMethod == "POST"
        val q = params(ex.requestURI.rawQuery)
        return when {
            name == "api_games.php" && get -> games(q)
            name == "api_download.php" && post -> download(jsonBody(ex))
            name == "api_report_update.php" && post -> report(jsonBody(ex))
            name == "api_app_config.php" && get -> synchronized(lock) { Reply(200, mapOf("success" to true, "data" to appConfig.deepCopy())) }
            name == "api_check_version.php" && get -> checkVersion()
            name == "api_register_fcm_token.php" && post -> fcmToken(params(ex.requestBody.readBytes().toString(Charsets.UTF_8)))
            name == "api_chat.php" && get -> if (q.containsKey("hwid")) chatUser(q.getValue("hwid")) else chatMessages()
            name == "api_chat.php" && post -> chatPost(jsonBody(ex))
            name == "api_game_requests.php" && post -> createRequest(jsonBody(ex))
            name == "api_game_requests.php" && get -> listRequests(q["hwid"].orEmpty())
            name == "api_tutorials.php" && get -> tutorialsList()
            name == "api_tutorials.php" && post -> tutorialView(jsonBody(ex))
            name == "api_social_login.php" && post -> socialLogin(jsonBody(ex))
            name in LICENCE_REFUSALS -> Reply(if (name == "api_download_license.php") 403 else 200, fail(LICENCE_REFUSALS.getValue(name)))
            else -> Reply(404, fail("No encontrado"))
        }
    }

    /** The licence server's endpoints: every request is refused. */
    private val LICENCE_REFUSALS = mapOf(
        "verify_key_store.php" to "Clave no válida",
        "recover_key.php" to "No hay ninguna clave registrada para este dispositivo",
        "reset_hwid.php" to "Clave no válida",
        "api_download_license.php" to "No hay licencia para este usuario",
        "api_claim_free_vip.php" to "La oferta VIP gratuita no está disponible"
    )

    private fun gameJson(g: JsonObject): JsonObject {
        val id = g.int("id")
        val out = JsonObject()
        for ((k, v) in g.entrySet()) if (k !in SEED_ONLY) out.add(k, v.deepCopy())
        val file = gameFiles.getValue(id)
        out.addProperty("size_mb", maxOf(1L, Math.round(file.length() / 1048576.0)))
        out.addProperty("apk_url", "${base}files/games/${file.name}")
        out.addProperty("cover_image", "${base}files/covers/$id.png")
        val shots = JsonArray()
        for (n in 1..(g.get("screenshot_count")?.asInt ?: 0)) {
            val url = "${base}files/screenshots/${id}_$n.png"
            shots.add(url)
            if (n <= 3) out.addProperty("screenshot$n", url)
        }
        out.add("screenshots", shots)
        out.addProperty("thumbnail_url", "${base}files/thumbnails/game_$id.png")
        return out
    }

    private fun games(q: Map<String, String>): Reply = synchronized(lock) {
        var list = games.toList()
        q["id"]?.let { id -> list = list.filter { it.int("id").toString() == id } }
        q["category"]?.takeIf { it.isNotBlank() }?.let { c -> list = list.filter { it.str("category").equals(c, true) } }
        q["search"]?.takeIf { it.isNotBlank() }?.let { s ->
            list = list.filter { g -> listOf("name", "description", "package_name").any { g.str(it).orEmpty().contains(s, true) } }
        }
        val data = list.map { gameJson(it) }
        if (q.containsKey("id") && data.isEmpty()) {
            return Reply(404, mapOf("success" to false, "message" to "Juego no encontrado", "data" to data, "total" to 0))
        }
        Reply(200, mapOf("success" to true, "data" to data, "total" to data.size))
    }

    private fun findGame(body: JsonObject): JsonObject? {
        val id = body.get("game_id")?.takeUnless { it.isJsonNull }?.asInt ?: return null
        return games.find { it.int("id") == id }
    }

    private fun download(body: JsonObject): Reply = synchronized(lock) {
        val g = findGame(body) ?: return Reply(404, mapOf("success" to false, "message" to "Juego no encontrado", "downloads" to 0))
        val n = g.int("downloads") + 1
        g.addProperty("downloads", n)
        Reply(200, mapOf("success" to true, "message" to "Descarga registrada", "downloads" to n))
    }

    private fun report(body: JsonObject): Reply = synchronized(lock) {
        val g = findGame(body) ?: return Reply(404, mapOf("success" to false, "message" to "Juego no encontrado", "error" to "game_not_found"))
        val id = reports.size + 1
        reports += mapOf("id" to id, "game_id" to g.int("id"), "device_info" to body.str("device_info"),
            "comment" to body.str("comment"), "app_version" to body.str("app_version"), "created_at" to now())
        Reply(200, mapOf("success" to true, "message" to "Reporte enviado. ¡Gracias!", "report_id" to id,
            "game_name" to g.str("name"), "current_version" to g.str("version")))
    }

    private fun checkVersion(): Reply = synchronized(lock) {
        val file = updateFile!!
        Reply(200, mapOf(
            "success" to true,
            "version_id" to version.int("version_id"),
            "version_name" to version.str("version_name"),
            "apk_size_mb" to Math.round(file.length() / 1048576.0 * 100) / 100.0,
            "download_url" to "${base}files/app/${file.name}",
            "changelog" to version.str("changelog"),
            "is_mandatory" to version.get("is_mandatory").asBoolean
        ))
    }

    private fun fcmToken(form: Map<String, String>): Reply = synchronized(lock) {
        val token = form["token"].orEmpty().trim()
        if (token.isEmpty()) return Reply(400, fail("Falta el token"))
        fcmTokens[token] = form["device_info"].orEmpty()
        Reply(200, mapOf("success" to true, "message" to "Token registrado"))
    }

    // ─── Chat ──────────────────────────────────────────────────────────────

    private fun chatUser(hwid: String): Reply = synchronized(lock) {
        val name = chatNames[hwid] ?: return Reply(200, fail("Sin nombre de usuario"))
        Reply(200, mapOf("success" to true, "username" to name))
    }

    private fun chatMessages(): Reply = synchronized(lock) {
        val cutoff = System.currentTimeMillis() - 60_000
        val list = messages.asReversed().take(50)
        Reply(200, mapOf("success" to true, "messages" to list, "online_count" to lastSeen.values.count { it >= cutoff }, "total" to messages.size))
    }

    private fun chatPost(body: JsonObject): Reply = synchronized(lock) {
        val hwid = body.str("hwid").orEmpty().trim()
        val username = body.str("username").orEmpty().trim()
        if (hwid.isEmpty() || username.isEmpty()) return Reply(400, fail("Faltan hwid o username"))
        when {
            body.get("update_presence")?.asBoolean == true -> {
                lastSeen[hwid] = System.currentTimeMillis()
                Reply(200, mapOf("success" to true, "message" to "Presencia actualizada"))
            }
            body.has("message") || body.has("image_base64") -> sendMessage(hwid, username, body)
            else -> {
                val owner = chatNames.entries.find { it.value.equals(username, true) }?.key
                if (owner != null && owner != hwid) return Reply(200, fail("El nombre de usuario ya está en uso"))
                chatNames[hwid] = username
                Reply(200, mapOf("success" to true, "username" to username, "message" to "Nombre de usuario guardado"))
            }
        }
    }

    private fun sendMessage(hwid: String, username: String, body: JsonObject): Reply {
        val text = body.str("message").orEmpty().trim()
        var imageUrl: String? = null
        body.str("image_base64")?.takeIf { it.isNotBlank() }?.let { b64 ->
            val bytes = runCatching { Base64.getMimeDecoder().decode(b64.substringAfter("base64,")) }.getOrNull()
            val ext = bytes?.let { imageType(it) } ?: return Reply(400, fail("Imagen inválida"))
            val name = "${chatImages.size + 1}.$ext"
            chatImages[name] = bytes
            imageUrl = "${base}files/chat/$name"
        }
        if (text.isEmpty() && imageUrl == null) return Reply(400, fail("El mensaje está vacío"))
        val id = messages.size + 1
        messages += mapOf("id" to id, "username" to username, "message" to text, "image_url" to imageUrl,
            "created_at" to now(), "user_hwid" to hwid)
        lastSeen[hwid] = System.currentTimeMillis()
        return Reply(200, mapOf("success" to true, "message" to "Mensaje enviado", "message_id" to id))
    }

    private fun imageType(b: ByteArray): String? = when {
        b.size > 8 && b[0] == 0x89.toByte() && b[1] == 'P'.code.toByte() -> "png"
        b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "jpg"
        b.size > 12 && String(b, 0, 4) == "RIFF" && String(b, 8, 4) == "WEBP" -> "webp"
        else -> null
    }

    // ─── Game requests, tutorials, accounts ────────────────────────────────

    private fun createRequest(body: JsonObject): Reply = synchronized(lock) {
        val hwid = body.str("hwid").orEmpty().trim()
        val link = body.str("play_store_link").orEmpty().trim()
        if (hwid.isEmpty() || link.isEmpty()) return Reply(400, fail("Faltan hwid o enlace"))
        val id = gameRequests.size + 1
        gameRequests += mapOf("id" to id, "hwid" to hwid, "play_store_link" to link, "comment" to body.str("comment"),
            "status" to "pending", "created_at" to now())
        Reply(200, mapOf("success" to true, "message" to "Solicitud enviada", "request_id" to id))
    }

    private fun listRequests(hwid: String): Reply = synchronized(lock) {
        val mine = gameRequests.filter { it["hwid"] == hwid }.asReversed()
        Reply(200, mapOf("success" to true, "requests" to mine, "total" to mine.size))
    }

    private fun tutorialsList(): Reply = synchronized(lock) {
        val list = tutorials.map { t ->
            JsonObject().also { out ->
                for ((k, v) in t.entrySet()) if (k !in SEED_ONLY) out.add(k, v.deepCopy())
                out.addProperty("thumbnail_url", "${base}files/thumbnails/tutorial_${t.int("id")}.png")
            }
        }
        Reply(200, mapOf("success" to true, "tutorials" to list, "count" to list.size))
    }

    private fun tutorialView(body: JsonObject): Reply = synchronized(lock) {
        if (body.str("action") != "increment_view") return Reply(400, fail("Acción desconocida"))
        val id = body.get("tutorial_id")?.takeUnless { it.isJsonNull }?.asInt
        val t = tutorials.find { it.int("id") == id } ?: return Reply(404, fail("Tutorial no encontrado"))
        val views = t.int("views") + 1
        t.addProperty("views", views)
        Reply(200, mapOf("success" to true, "views" to views))
    }

    /** Finds or creates the account by email. It grants no licence. */
    private fun socialLogin(body: JsonObject): Reply = synchronized(lock) {
        val email = body.str("email").orEmpty().trim()
        if (email.isEmpty()) return Reply(400, fail("Falta el email"))
        var user = users.find { (it["email"] as String).equals(email, true) }
        val created = user == null
        if (user == null) {
            val name = body.str("name").orEmpty().trim().ifEmpty { email.substringBefore('@') }
            user = mutableMapOf("user_id" to users.size + 1, "username" to name, "email" to email, "created_at" to now())
            users += user
        }
        user["provider"] = body.str("provider")
        user["hwid"] = body.str("hwid")
        user["hwid_alt"] = body.str("hwid_alt")
        Reply(200, mapOf(
            "success" to true,
            "message" to if (created) "Cuenta creada" else "Sesión iniciada",
            "data" to mapOf(
                "user_id" to user["user_id"], "username" to user["username"], "email" to user["email"],
                "license_key" to "", "days_remaining" to 0, "expiration_date" to null, "expires_at_timestamp" to 0,
                "is_expired" to false, "can_claim_free" to false, "already_used_free" to false
            )
        ))
    }

    // ─── Files ─────────────────────────────────────────────────────────────

    private fun serveFile(ex: HttpExchange, rel: String) {
        if (ex.requestMethod != "GET" && ex.requestMethod != "HEAD") return sendJson(ex, Reply(405, fail("Método no permitido")))
        val (bytes, type, download) = synchronized(lock) { lookupFile(rel) } ?: return sendJson(ex, Reply(404, fail("Archivo no encontrado")))
        val len = bytes.size.toLong()
        var start = 0L
        var end = len - 1
        var code = 200
        val h = ex.responseHeaders
        h.set("Content-Type", type)
        h.set("Accept-Ranges", "bytes")
        if (download) h.set("Content-Disposition", "attachment; filename=\"${rel.substringAfterLast('/')}\"")
        val m = ex.requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").matchEntire(it.trim()) }
        if (m != null && (m.groupValues[1].isNotEmpty() || m.groupValues[2].isNotEmpty())) {
            val (a, b) = m.destructured
            if (a.isEmpty()) {
                start = len - b.toLong()
                if (start < 0) start = 0
            } else {
                start = a.toLong()
                if (b.isNotEmpty()) end = minOf(b.toLong(), len - 1)
            }
            if (start >= len || start > end || (a.isEmpty() && b.toLong() == 0L)) {
                h.set("Content-Range", "bytes */$len")
                ex.sendResponseHeaders(416, -1)
                return
            }
            code = 206
            h.set("Content-Range", "bytes $start-$end/$len")
        }
        val count = end - start + 1
        if (ex.requestMethod == "HEAD") {
            h.set("Content-Length", count.toString())
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, count)
            ex.responseBody.write(bytes, start.toInt(), count.toInt())
        }
    }

    private fun lookupFile(rel: String): Triple<ByteArray, String, Boolean>? {
        val dir = rel.substringBefore('/')
        val name = rel.substringAfter('/')
        fun color(list: List<JsonObject>, id: String?) =
            list.find { it.get("id").asString == id }?.str("color")?.toInt(16)
        return when (dir) {
            "games" -> gameFiles.values.find { it.name == name }?.let {
                Triple(it.readBytes(), if (name.endsWith(".apk")) "application/vnd.android.package-archive" else "application/octet-stream", true)
            }
            "app" -> updateFile?.takeIf { it.name == name }?.let { Triple(it.readBytes(), "application/vnd.android.package-archive", true) }
            "covers" -> color(games, name.removeSuffix(".png"))?.let { Triple(png(256, 256, it), "image/png", false) }
            "screenshots" -> color(games, name.substringBefore('_'))?.let { Triple(png(360, 640, darker(it)), "image/png", false) }
            "thumbnails" -> when {
                name.startsWith("game_") -> color(games, name.removePrefix("game_").removeSuffix(".png"))
                name.startsWith("tutorial_") -> color(tutorials, name.removePrefix("tutorial_").removeSuffix(".png"))
                else -> null
            }?.let { Triple(png(320, 180, it), "image/png", false) }
            "chat" -> chatImages[name]?.let { Triple(it, "image/" + (if (name.endsWith("jpg")) "jpeg" else name.substringAfterLast('.')), false) }
            else -> null
        }
    }

    private fun darker(rgb: Int) = ((rgb shr 16 and 0xFF) * 3 / 4 shl 16) or ((rgb shr 8 and 0xFF) * 3 / 4 shl 8) or ((rgb and 0xFF) * 3 / 4)

    /** A solid-colour PNG (placeholder art). */
    private fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val row = ByteArray(1 + w * 3)
        for (x in 0 until w) {
            row[1 + x * 3] = (rgb shr 16).toByte(); row[2 + x * 3] = (rgb shr 8).toByte(); row[3 + x * 3] = rgb.toByte()
        }
        val idat = ByteArrayOutputStream()
        DeflaterOutputStream(idat).use { z -> repeat(h) { z.write(row) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val t = type.toByteArray()
            data.write(t); data.write(body)
            data.writeInt(CRC32().apply { update(t); update(body) }.value.toInt())
        }
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", ihdr.toByteArray())
        chunk("IDAT", idat.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
