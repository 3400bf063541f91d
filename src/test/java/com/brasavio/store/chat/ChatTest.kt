/*
 * Exercises ChatFragment end to end against StubServer through the real Retrofit client. Each test
 * writes a random device id into Settings.Secure.ANDROID_ID, so names, messages and user configs
 * from one test do not collide with another's on the shared server. Helpers open the chat with or
 * without a saved session, locate the username dialog, and type and send messages. They also force
 * the message list through a fixed 1080 by 4000 layout so its view holders exist to inspect.
 * Assertions read toasts, dialogs, row views and the server's own counters.
 */
package com.brasavio.store.chat

import com.brasavio.store.leaveAndSettle
import com.brasavio.store.showIn
import com.brasavio.store.waitUntil
import android.Manifest
import android.app.Application
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.models.SendMessageRequest
import com.brasavio.store.data.models.UserConfig
import com.brasavio.store.ui.adapters.MediaGridAdapter
import com.brasavio.store.ui.adapters.MediaItem
import com.brasavio.store.ui.adapters.MediaType
import com.brasavio.store.ui.dialogs.MediaPickerBottomSheet
import com.brasavio.store.ui.fragments.ChatFragment
import com.brasavio.store.utils.SessionManager
import com.brasavio.stubs.StubServer
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so every test gets its own UUID-based id.
     */
    private val hwid = "chat-" + UUID.randomUUID()
    /**
     * A getter, so each use reads RetrofitClient.apiService afresh.
     */
    private val api get() = RetrofitClient.apiService

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        // The first test checks the saved config under exactly this id, so this value is what
        // identifies the device to the server.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, hwid)
    }

    private fun openChat(): ChatFragment = ChatFragment().also { showIn(it) }

    private fun openChatAs(storedName: String): ChatFragment {
        // With a stored session the fragment takes the name from it. A non-empty online counter
        // marks the first message load as done.
        SessionManager(app).saveSession(1, storedName, "x@example.com", "t")
        val fragment = openChat()
        waitUntil("messages loaded") { text(fragment, R.id.txtOnlineCount).isNotEmpty() }
        return fragment
    }

    private fun text(fragment: ChatFragment, id: Int) =
        fragment.requireView().findViewById<TextView>(id).text.toString()

    private fun usernameDialog(): AlertDialog {
        // The dialog appears asynchronously, so this helper polls until the latest dialog is a
        // showing AlertDialog.
        waitUntil("username dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun submitName(name: String) {
        val dialog = usernameDialog()
        dialog.findViewById<EditText>(R.id.et_username)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle runs the work posted by the click, including any replacement dialog after a
        // refusal.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun send(fragment: ChatFragment, message: String) {
        fragment.requireView().findViewById<EditText>(R.id.etMessage).setText(message)
        fragment.requireView().findViewById<View>(R.id.btnSend).performClick()
    }

    private fun recycler(fragment: ChatFragment): RecyclerView =
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerMessages).apply {
            // A RecyclerView binds no rows until it is measured and laid out. Rows outside the
            // 4000 px window stay unbound and are dropped by mapNotNull in rows().
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }

    private fun rows(fragment: ChatFragment): List<View> = recycler(fragment).let { rv ->
        (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Reads the server's message count directly, bypassing the fragment.
     */
    private fun serverTotal() = runBlocking { api.getChatMessages().body()!!.total }

    @Test
    fun newUserChoosesName_shortRefused_freeSaved() {
        openChat()
        val first = usernameDialog()
        // The first dialog cannot be cancelled, so a new user has to choose a name.
        assertFalse(shadowOf(first).isCancelable)
        submitName("ab")
        assertEquals("El nombre debe tener al menos 3 caracteres", ShadowToast.getTextOfLatestToast())
        // After a refused name, the asserted dialog is a new instance rather than the old one kept
        // open.
        assertTrue(usernameDialog() !== first)

        // Building the name from the random id keeps it unique on the server and well above the
        // 3-character minimum.
        val name = "u" + hwid.takeLast(8)
        submitName(name)
        waitUntil("name saved") { ShadowToast.getTextOfLatestToast() == "✅ Username guardado" }
        // The server itself, not just the toast, must hold the name under this device id.
        assertEquals(name, runBlocking { api.getUserConfig(hwid).body()!!.username })
    }

    @Test
    fun takenNameRefusedByServer() {
        val name = "t" + hwid.takeLast(8)
        // A different device id claims the name first, so the server answers with its in-use
        // error.
        runBlocking { api.saveUserConfig(UserConfig("other-$hwid", name)) }
        openChat()
        val first = usernameDialog()
        submitName(name)
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "Error: El nombre de usuario ya está en uso" }
        waitUntil("asked again") { ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun messagesAndOnlineCount_countThisDeviceAndRefresh() {
        // The count is read before the chat opens, so the expected value is that count plus this
        // device. With 4 online before, the label must read 🟢 5 usuarios en línea.
        val before = runBlocking { api.getChatMessages().body()!!.online_count }
        val fragment = openChatAs("lector")
        assertEquals("🟢 ${before + 1} usuarios en línea", text(fragment, R.id.txtOnlineCount))

        runBlocking { api.sendMessage(SendMessageRequest("otro-$hwid", "otro", "hola desde otro $hwid")) }
        // The message goes straight to the server from another sender. Five seconds of virtual
        // time then give the fragment's refresh a chance to fetch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil("refreshed list shows the other message") {
            rows(fragment).any { it.findViewById<TextView>(R.id.message).text == "hola desde otro $hwid" }
        }
    }

    @Test
    fun sendTwoTextsAndAnImage_thenOpenImageFullScreen() {
        val fragment = openChatAs("ana")
        send(fragment, "uno $hwid")
        // Each send is awaited before the next one, so the two texts reach the server in order.
        waitUntil("first sent") { rows(fragment).any { it.findViewById<TextView>(R.id.message).text == "uno $hwid" } }
        send(fragment, "dos $hwid")
        waitUntil("second sent") { rows(fragment).any { it.findViewById<TextView>(R.id.message).text == "dos $hwid" } }

        // Pick an image through the media picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        fragment.requireView().findViewById<View>(R.id.btnAttach).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is found under the tag ChatFragment used when showing it.
        val sheet = fragment.childFragmentManager.findFragmentByTag("MediaPickerBottomSheet") as MediaPickerBottomSheet
        val file = File(app.cacheDir, "foto.png")
        // A real 1600 by 1200 PNG is written so the chosen URI points at image data that can be
        // decoded.
        file.outputStream().use { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val grid = sheet.rvMediaGrid.adapter as MediaGridAdapter
        // The item is added by hand instead of through a MediaStore query. Binding and clicking
        // the card then runs the adapter's tap handling, which reaches onMediaSelected and
        // dismisses the sheet.
        grid.items.add(MediaItem(Uri.fromFile(file), MediaType.IMAGE))
        val holder = grid.onCreateViewHolder(sheet.rvMediaGrid, 0)
        grid.onBindViewHolder(holder, 0)
        holder.card.performClick()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.imagePreviewContainer).visibility)
        assertEquals("📷 Imagen seleccionada", text(fragment, R.id.txtImageStatus))

        // Sending empty text is meant to go through here because an image is attached.
        send(fragment, "")
        waitUntil("image sent") {
            // Three rows by this user means the two texts plus the image, and at least one row
            // must show its image card.
            rows(fragment).count { it.findViewById<TextView>(R.id.username).text == "ana" } >= 3 &&
                rows(fragment).any { it.findViewById<View>(R.id.imageCard).visibility == View.VISIBLE }
        }
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.imagePreviewContainer).visibility)

        rows(fragment).first { it.findViewById<View>(R.id.imageCard).visibility == View.VISIBLE }
            .findViewById<View>(R.id.ivMessageImage).performClick()
        // Tapping a message image is expected to open a viewer dialog, and its close button must
        // dismiss it.
        val viewer: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        viewer.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(viewer.isShowing)
    }

    @Test
    fun emptyMessageWithoutImageSendsNothing() {
        val fragment = openChatAs("vacio")
        val total = serverTotal()
        // Whitespace alone is expected to count as an empty message.
        send(fragment, "   ")
        assertTrue(fragment.requireView().findViewById<View>(R.id.btnSend).isEnabled)
        // The real pause and the idle give any request that did go out time to reach the server
        // before the totals are compared.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(total, serverTotal())
    }

    @Test
    fun cachedEmailUsernameKeepsPartBeforeAt() {
        val fragment = openChatAs("luz@example.com")
        assertEquals("luz", fragment.username)
    }

    @Test
    fun leavingWhileMessagesLoad_noCrash() {
        // A saved session skips the username dialog, so leaving happens while the first message
        // load may still be running.
        SessionManager(app).saveSession(1, "ida", "x@example.com", "t")
        leaveAndSettle(openChat())
    }

    @Test
    fun newestMessageShownAtBottom() {
        // Twenty messages from another sender make the list longer than the 400 px viewport below.
        repeat(20) { runBlocking { api.sendMessage(SendMessageRequest("otro-$hwid", "otro", "m$it $hwid")) } }
        val rv = openChatAs("abajo").requireView().findViewById<RecyclerView>(R.id.recyclerMessages)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 400)
        // Position 0 must hold m19, the last of the twenty messages sent, and must be among the
        // rows bound in a viewport too short to show them all.
        assertEquals("m19 $hwid", rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.message)?.text.toString())
    }
}
