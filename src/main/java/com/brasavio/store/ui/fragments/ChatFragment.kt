/*
 * Runs a chat screen that polls the server for messages, sends text with an optional image, and
 * ties a chosen username to the device's ANDROID_ID. onCreate reads that ID and registers the
 * permission launcher. onViewCreated builds the message list and the fullscreen image viewer, then
 * finds the username: first from the saved session, then from the server, and last from a dialog.
 * Messages load and the five-second refresh starts only once a name is known. A picked image is
 * downscaled, held in selectedBitmap until a send succeeds, and sent as Base64 JPEG. Work runs in
 * lifecycleScope, and the coroutines check _binding after network calls because the view can be
 * destroyed while they wait.
 */
package com.brasavio.store.ui.fragments

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.brasavio.store.R
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.models.ChatMessage
import com.brasavio.store.data.models.SendMessageRequest
import com.brasavio.store.data.models.UpdatePresenceRequest
import com.brasavio.store.data.models.UserConfig
import com.brasavio.store.databinding.FragmentChatBinding
import com.brasavio.store.ui.adapters.ChatAdapter
import com.brasavio.store.ui.adapters.MediaType
import com.brasavio.store.ui.dialogs.MediaPickerBottomSheet
import com.brasavio.store.utils.encodeUrl
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.launch

import org.json.JSONObject

class ChatFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. Code that can run after the view is gone
     * tests this field instead of using binding.
     */
    private var _binding: FragmentChatBinding? = null
    /**
     * Throws when read while _binding is null, so use it only while the view exists.
     */
    internal val binding get() = _binding!!
    
    private lateinit var chatAdapter: ChatAdapter
    /**
     * The same list instance is handed to ChatAdapter, so loadMessages changes its contents in
     * place and then notifies the adapter, rather than assigning a new list.
     */
    private val messages = mutableListOf<ChatMessage>()
    internal var username: String? = null
    /**
     * The device identifier is sent with every user-config, presence and send request as the
     * user's identity.
     */
    private lateinit var hwid: String
    
    /**
     * This is the downscaled image waiting to be sent. It is null when no image is attached, and
     * sendMessage clears it only after the server accepts the message.
     */
    internal var selectedBitmap: Bitmap? = null
    
    /**
     * Lives in onCreate because registerForActivityResult has to be called before the fragment
     * reaches the STARTED state.
     */
    internal lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    
    companion object {
        private const val TAG = "ChatFragment"
        // The pause between polls, in milliseconds.
        private const val REFRESH_INTERVAL = 5000L // 5 segundos
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // ANDROID_ID is read once per fragment instance, before any view exists, so onViewCreated
        // and every request can rely on hwid being set.
        hwid = android.provider.Settings.Secure.getString(
            requireContext().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )
        
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val storageGranted = (permissions[Manifest.permission.READ_EXTERNAL_STORAGE] ?: false) || 
                               (permissions[Manifest.permission.READ_MEDIA_IMAGES] ?: false)
                               
            if (storageGranted) {
                showMediaPicker()
            } else {
                Toast.makeText(requireContext(), 
                    "Se necesitan permisos de cámara y almacenamiento para enviar imágenes.", 
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChatBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Inicializar adapter
        chatAdapter = ChatAdapter(messages, hwid) { imageUrl ->
            val dialog = Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            // The adapter calls this with the URL of a tapped image, and a new fullscreen dialog
            // is built on each tap.
            dialog.setContentView(R.layout.dialog_image_viewer)
            
            val imageView = dialog.findViewById<ImageView>(R.id.fullscreen_image)
            val btnClose = dialog.findViewById<TextView>(R.id.btn_close)
            val progressBar = dialog.findViewById<View>(R.id.progress_bar)
            
            // The spinner stays visible until the Coil listener below hides it, on success or on
            // error.
            progressBar.visibility = View.VISIBLE
            
                // Cargar imagen con Coil
                val encodedUrl = encodeUrl(imageUrl)
                
                val imageLoader = coil.Coil.imageLoader(imageView.context)
                // The request loads into imageView with a crossfade, and falls back to the gallery
                // icon when loading fails.
                val request = coil.request.ImageRequest.Builder(imageView.context)
                    .data(encodedUrl)
                    .target(imageView)
                .crossfade(true)
                .error(android.R.drawable.ic_menu_gallery)
                .listener(object : coil.request.ImageRequest.Listener {
                    override fun onSuccess(request: coil.request.ImageRequest, result: coil.request.SuccessResult) {
                        progressBar.visibility = View.GONE
                    }
                    override fun onError(request: coil.request.ImageRequest, result: coil.request.ErrorResult) {
                        progressBar.visibility = View.GONE
                        Toast.makeText(requireContext(), "Error al cargar imagen", Toast.LENGTH_SHORT).show()
                    }
                    override fun onStart(request: coil.request.ImageRequest) {}
                    override fun onCancel(request: coil.request.ImageRequest) {}
                })
                .build()
                
                // enqueue returns at once, so the dialog is shown before the image has arrived.
                imageLoader.enqueue(request)
            
            // Cerrar al hacer clic
            imageView.setOnClickListener(DismissDialogClickListener(dialog, 0))
            btnClose.setOnClickListener(DismissDialogClickListener(dialog, 1))
            
            dialog.show()
        }
        
        binding.recyclerMessages.apply {
            layoutManager = LinearLayoutManager(context).apply {
                reverseLayout = true // WhatsApp style: List grows from bottom, newest at bottom
            }
            adapter = chatAdapter
        }
        
        // Listeners
        binding.btnSend.setOnClickListener(ChatClickListener(this, 0))
        binding.btnRemoveImage.setOnClickListener(ChatClickListener(this, 2))
        binding.btnAttach.setOnClickListener(ChatClickListener(this, 1))
        
        // Mostrar loading mientras cargamos archivos locales
        binding.progressLoading.visibility = View.VISIBLE
        
        // Intentar obtener username desde SessionManager primero (SYNC)
        val sessionManager = com.brasavio.store.utils.SessionManager(requireContext())
        // The stored name may be an email address. The block below strips it down or discards it
        // before it is used.
        var savedUsername = sessionManager.getUsername()
        
        // Filtrar emails del username guardado
        if (savedUsername.contains("@")) {
            // Keeps only the text before the first "@", as the profile does. For example, "ab@x.com"
            // leaves "ab", which is shorter than 3 and is cleared, so the server lookup runs instead.
            savedUsername = savedUsername.substringBefore("@").trim()
            // Si queda vacío o es muy corto, invalidar
            if (savedUsername.length < 3) {
                savedUsername = ""
            }
        }
        
        // A usable saved name skips the network lookup entirely and starts loading right away.
        if (savedUsername.isNotEmpty()) {
            username = savedUsername
            loadMessages()
            startAutoRefresh()
            binding.progressLoading.visibility = View.GONE
        } else {
            // Verificar desde servidor (ASYNC)
            lifecycleScope.launch {
                try {
                    // Asks the server which username is linked to this device's hwid.
                    val response = RetrofitClient.apiService.getUserConfig(hwid)
                    
                    // A name is accepted only when the response succeeds, success is true and the
                    // username is non-empty. Every other outcome, including an exception, ends at
                    // the username dialog.
                    if (response.isSuccessful && response.body()?.success == true) {
                        username = response.body()?.username
                        
                        if (!username.isNullOrEmpty()) {
                            loadMessages()
                            startAutoRefresh()
                            return@launch
                        }
                    }
                    
                    // Si no se pudo obtener username válido, mostrar diálogo
                    showUsernameDialog()
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error checking username: ${e.message}")
                    showUsernameDialog()
                }
            }
        }
    }
    
    /**
     * Opens the picker sheet. The callback decodes a chosen image, scales it so its longer side is
     * 800 px, and shows it in the preview strip. Smaller images are enlarged to that size as well.
     */
    internal fun showMediaPicker() {
        val bottomSheet = MediaPickerBottomSheet { uri, type ->
            when (type) {
                MediaType.IMAGE -> {
                    try {
                        // Decodes the image at full resolution before any scaling takes place.
                        val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
                        val maxDimension = 800
                        // For a 1600x1200 picture, ratio is 1.333, so the size becomes 800x600.
                        // For 1200x1600, ratio is 0.75, so the else branch gives 600x800. A square
                        // image takes the else branch and comes out 800x800.
                        val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
                        var width = maxDimension
                        var height = maxDimension
                        if (bitmap.width > bitmap.height) {
                            height = (width / ratio).toInt()
                        } else {
                            width = (height * ratio).toInt()
                        }
                        // The true flag turns on bilinear filtering while scaling.
                        selectedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                        binding.imagePreviewContainer.visibility = View.VISIBLE
                        binding.imagePreview.setImageBitmap(selectedBitmap)
                        binding.txtImageStatus.text = "📷 Imagen seleccionada"
                    } catch (e: Exception) {
                        Log.e(TAG, "Error loading image: ${e.message}")
                        Toast.makeText(requireContext(), "Error al cargar imagen", Toast.LENGTH_SHORT).show()
                    }
                }
                // A chosen video is only acknowledged with a toast and is not attached.
                MediaType.VIDEO -> {
                    Toast.makeText(requireContext(), "Soporte de video próximamente", Toast.LENGTH_SHORT).show()
                }
            }
        }
        
        bottomSheet.show(childFragmentManager, "MediaPickerBottomSheet")
    }
    
    /**
     * Asks for a username in a dialog that cannot be cancelled, so it stays on screen until the
     * positive button is pressed.
     */
    internal fun showUsernameDialog() {
        // Without a view (the user has left) there is nothing to ask on. onViewCreated looks the
        // name up again when the screen comes back.
        if (_binding == null) return
        // Ocultar el loading ya que vamos a mostrar el popup
        binding.progressLoading.visibility = View.GONE
        
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_set_username, null)
        
        val etUsername = dialogView.findViewById<EditText>(R.id.et_username)
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("👤 Elige tu nombre de usuario")
            .setMessage("Este nombre se mostrará en el chat y quedará vinculado a tu dispositivo")
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton("Guardar", UsernameDialogClickListener(0, etUsername, this))
            .show()
    }
    
    /**
     * Must be called from a coroutine. On success it sets username, loads the messages and starts
     * the refresh loop. On a failed response or an exception it shows the dialog again, so the
     * user is asked until a save succeeds.
     */
    internal suspend fun saveUsername(newUsername: String) {
        try {
            // ==== DEBUG: Logs detallados ====
            Log.d(TAG, "═══════════════════════════════════")
            Log.d(TAG, "💾 Guardando username...")
            Log.d(TAG, "HWID: $hwid")
            Log.d(TAG, "Username: $newUsername")
            
            val request = UserConfig(hwid = hwid, username = newUsername)
            val response = RetrofitClient.apiService.saveUserConfig(request)
            
            // Log respuesta completa
            Log.d(TAG, "Response Code: ${response.code()}")
            Log.d(TAG, "Response Success: ${response.isSuccessful}")
            Log.d(TAG, "Response Body: ${response.body()}")
            // Reading errorBody() consumes it, so later code takes error details from body() and
            // not from here.
            Log.d(TAG, "Response Error: ${response.errorBody()?.string()}")
            Log.d(TAG, "═══════════════════════════════════")
            
            // Without a view (the user has left) nothing is shown. A saved name is found by the
            // next lookup.
            if (_binding == null) return
            binding.progressLoading.visibility = View.GONE
            
            if (response.isSuccessful && response.body()?.success == true) {
                username = newUsername
                Toast.makeText(requireContext(), "✅ Username guardado", Toast.LENGTH_SHORT).show()
                loadMessages()
                startAutoRefresh()
            } else {
                // Mostrar error más específico
                val errorMsg = response.body()?.message ?: "Error desconocido"
                Log.e(TAG, "❌ Error del servidor: $errorMsg")
                Toast.makeText(requireContext(), "Error: $errorMsg", Toast.LENGTH_LONG).show()
                // Volver a mostrar el diálogo para que pueda intentar de nuevo
                showUsernameDialog()
            }
        } catch (e: Exception) {
            if (_binding == null) return
            binding.progressLoading.visibility = View.GONE
            Log.e(TAG, "❌ Excepción al guardar username: ${e.message}", e)
            Toast.makeText(requireContext(), "Error: ${e.message}", Toast.LENGTH_LONG).show()
            // Volver a mostrar el diálogo
            showUsernameDialog()
        }
    }
    
    /**
     * Each call launches its own coroutine and returns at once. The coroutine sends a presence
     * update, fetches all messages, and replaces the shown list with the server's list.
     */
    private fun loadMessages() {
        lifecycleScope.launch {
            try {
                // Actualizar presencia primero
                updatePresence()
                
                // Cargar mensajes
                val response = RetrofitClient.apiService.getChatMessages()
                // The fragment can outlive its view, and then there is nothing to update.
                if (_binding == null) return@launch
                
                // Siempre quitar loading al recibir respuesta inicial
                binding.progressLoading.visibility = View.GONE
                
                // A failed or unsuccessful response leaves the current list and counter untouched.
                if (response.isSuccessful && response.body()?.success == true) {
                    val body = response.body()
                    val newMessages = body?.messages ?: emptyList()
                    // A missing count is shown as 0 users online.
                    val onlineCount = body?.online_count ?: 0
                    
                    // Actualizar contador
                    binding.txtOnlineCount.text = "🟢 $onlineCount usuarios en línea"
                    
                    // Actualizar lista
                    messages.clear()
                    messages.addAll(newMessages)
                    // A full refresh is needed because the whole list was replaced, not edited
                    // item by item.
                    chatAdapter.notifyDataSetChanged()
                    
                    // Scroll al último mensaje: the server sends the newest first, and position 0 is
                    // drawn at the bottom.
                    if (messages.isNotEmpty()) {
                        binding.recyclerMessages.scrollToPosition(0)
                    }
                }
            } catch (e: Exception) {
                _binding?.progressLoading?.visibility = View.GONE // Ocultar al fallar
                Log.e(TAG, "Error loading messages: ${e.message}")
            }
        }
    }
    
    /**
     * Does nothing when username is null or empty. Errors are swallowed, so a presence failure
     * never stops the message fetch that follows.
     */
    private suspend fun updatePresence() {
        try {
            username?.let { user ->
                if (user.isNotEmpty()) {
                    val request = UpdatePresenceRequest(hwid = hwid, username = user)
                    // The response is ignored, and only an exception would be noticed, by the
                    // catch below.
                    RetrofitClient.apiService.updatePresence(request)
                }
            }
        } catch (e: Exception) {
            // Silencioso
            Log.d(TAG, "Presencia actualizada en segundo plano")
        }
    }

    /**
     * The first poll waits one interval, because the caller has just run loadMessages.
     * loadMessages returns without waiting for its request, so the interval is counted from each
     * launch, not from each completion. The loop stops once the view is destroyed or the fragment
     * is detached.
     */
    private fun startAutoRefresh() {
        lifecycleScope.launch {
            kotlinx.coroutines.delay(REFRESH_INTERVAL)
            while (_binding != null && isAdded) {
                loadMessages()
                kotlinx.coroutines.delay(REFRESH_INTERVAL)
            }
        }
    }
    
    /**
     * Trims the text and returns early when there is neither text nor an image. An image alone is
     * sent with an empty message.
     */
    internal fun sendMessage() {
        val rawText = binding.etMessage.text?.toString().orEmpty()
        val text = rawText.trim()
        if (text.isEmpty() && selectedBitmap == null) return

        // Disable send button while sending
        binding.btnSend.isEnabled = false

        lifecycleScope.launch {
            try {
                // Compression and Base64 encoding run inside the coroutine, just before the
                // request is built.
                val base64Image = selectedBitmap?.let { encodeBitmapToBase64(it) }
                val request = SendMessageRequest(
                    hwid = hwid,
                    username = username!!,
                    message = text,
                    image_base64 = base64Image
                )
                val response = RetrofitClient.apiService.sendMessage(request)
                // Without a view (the user has left) there is nothing to update.
                if (_binding == null) return@launch
                
                // Only an accepted message clears the text field and the attached image and
                // reloads the list. On failure both stay, so the user can send again.
                if (response.isSuccessful && response.body()?.success == true) {
                    // Limpiar campos
                    binding.etMessage.text?.clear()
                    selectedBitmap = null
                    binding.imagePreviewContainer.visibility = View.GONE
                    
                    // Recargar mensajes
                    loadMessages()
                } else {
                    val errorBody = response.body()
                    // Picks the error text from the parsed body's message first, then from the
                    // "message" field of the raw error JSON, then from the fixed text. For
                    // example, an error body of {"message":"Muted"} shows "Muted", and a body that
                    // is not JSON shows "Error al enviar mensaje".
                    val errorMessage = errorBody?.message ?: response.errorBody()?.string()?.let { jsonStr ->
                        try {
                            JSONObject(jsonStr).optString("message", "Error al enviar mensaje")
                        } catch(e: Exception) { "Error al enviar mensaje" }
                    } ?: "Error al enviar mensaje"
                    
                    Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error sending message: ${e.message}")
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "Error de conexión", Toast.LENGTH_SHORT).show()
            } finally {
                // Re-enable send button
                _binding?.btnSend?.isEnabled = true
            }
        }
    }

    /**
     * Compresses to JPEG at quality 80. Base64.DEFAULT inserts line breaks into the encoded
     * string.
     */
    private fun encodeBitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        val imageBytes = outputStream.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling _binding is the signal that the coroutines and the refresh loop check, because
        // the fragment itself can outlive its view.
        _binding = null
    }
}
