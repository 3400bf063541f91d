/*
 * Lets the user request a game by Play Store link and lists the requests they already made, keyed
 * by the device's ANDROID_ID. onViewCreated reads that ID, binds the shared requests list to a
 * GameRequestAdapter and starts loadMyRequests; the submit button goes through
 * DialogActionListener, which hands back to submitRequest. Both network calls run in
 * lifecycleScope, which outlives the view, so each checks _binding before touching views, and
 * submitRequest reloads the list after a successful send.
 */
package com.brasavio.store.ui.fragments

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.data.models.CreateGameRequestRequest
import com.brasavio.store.data.models.GameRequest
import com.brasavio.store.databinding.FragmentRequestGameBinding
import com.brasavio.store.ui.adapters.GameRequestAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class RequestGameFragment : Fragment() {

    private var _binding: FragmentRequestGameBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why the coroutines test
     * _binding first.
     */
    val binding get() = _binding!!

    private lateinit var gameRequestAdapter: GameRequestAdapter
    /**
     * Handed to the adapter once in onViewCreated, then cleared and refilled in place by
     * loadMyRequests rather than reassigned.
     */
    private val requests = arrayListOf<GameRequest>()
    /**
     * Set in onViewCreated; submitRequest and loadMyRequests both read it, so neither may run
     * before that.
     */
    private lateinit var hwid: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRequestGameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sent as hwid both with the list query and with each new request, which ties a device's
        // submissions to its list.
        hwid = Settings.Secure.getString(
            requireContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        gameRequestAdapter = GameRequestAdapter(requests)
        binding.requestsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = gameRequestAdapter
        }

        // The link is checked and confirmed in a dialog before submitRequest runs.
        binding.btnSubmit.setOnClickListener(DialogActionListener(1, this))

        loadMyRequests()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references; coroutines still running in lifecycleScope see null here and stop
        // before using views.
        _binding = null
    }

    private fun loadMyRequests() {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getMyGameRequests(hwid)
                // The view may be gone by now, and onViewCreated loads again when it comes back.
                if (_binding == null) return@launch
                // A failed HTTP status or a success flag other than true leaves the current list
                // and visibility untouched.
                if (response.isSuccessful && response.body()?.success == true) {
                    // A successful reply with no requests field counts as an empty list, so the
                    // empty state shows.
                    val data = response.body()?.requests ?: emptyList()
                    requests.clear()
                    requests.addAll(data)
                    gameRequestAdapter.notifyDataSetChanged()

                    if (requests.isEmpty()) {
                        binding.emptyState.visibility = View.VISIBLE
                        binding.requestsList.visibility = View.GONE
                    } else {
                        binding.emptyState.visibility = View.GONE
                        binding.requestsList.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                Log.e("RequestGameFragment", "Error loading requests: ${e.message}")
                if (_binding == null) return@launch
                // A network or parse failure shows the empty state but keeps whatever items
                // requests held before.
                binding.emptyState.visibility = View.VISIBLE
                binding.requestsList.visibility = View.GONE
            }
        }
    }

    fun submitRequest(link: String, comment: String?) {
        lifecycleScope.launch {
            try {
                val request = CreateGameRequestRequest(
                    hwid = hwid,
                    play_store_link = link,
                    comment = comment
                )

                val response = RetrofitClient.apiService.createGameRequest(request)
                // The request is sent. If the user has left, the next list load shows it.
                if (_binding == null) return@launch

                // The progress bar is hidden and the button re-enabled on every reply, successful
                // or not; the catch block does the same for exceptions.
                binding.progressBar.visibility = View.GONE
                binding.btnSubmit.isEnabled = true

                if (response.isSuccessful && response.body()?.success == true) {
                    Toast.makeText(requireContext(), "✅ ¡Solicitud enviada con éxito!", Toast.LENGTH_LONG).show()
                    binding.etPlayStoreLink.text?.clear()
                    binding.etComment.text?.clear()
                    // Starts a fresh fetch, so the new request appears once the server lists it.
                    loadMyRequests() // Recargar la lista

                    // Mostrar diálogo de confirmación
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle("🎉 ¡Solicitud Enviada!")
                        .setMessage("Tu solicitud ha sido enviada correctamente.\n\nNuestro equipo revisará el juego y lo agregará pronto a la tienda.\n\n⏱️ Tiempo estimado: 24-48 horas")
                        .setPositiveButton("Entendido", null)
                        .show()
                } else {
                    // For non-2xx replies Retrofit gives a null body, so the message falls back to
                    // the default text.
                    val errorMsg = response.body()?.message ?: "Error desconocido"
                    Toast.makeText(requireContext(), "❌ Error: $errorMsg", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.btnSubmit.isEnabled = true
                Log.e("RequestGameFragment", "Error submitting request: ${e.message}")
                // If e.message is null the toast shows the word null.
                Toast.makeText(requireContext(), "Error de conexión: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
