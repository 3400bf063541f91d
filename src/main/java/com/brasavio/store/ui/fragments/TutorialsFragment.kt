/*
 * Lists tutorials from the API in a two-column grid and opens a tapped one in VideoPlayerActivity,
 * after first reporting a view to the server. onViewCreated builds the adapter over the tutorials
 * list. loadTutorials then fetches in lifecycleScope, refills that same list in place and switches
 * between three states: the loading footer, the grid, and the header used as the empty state. The
 * binding exists only between onCreateView and onDestroyView, so code that resumes after a network
 * call checks it for null first. The view count is sent without waiting, and its result is only
 * logged.
 */
package com.brasavio.store.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.brasavio.store.data.api.Tutorial
import com.brasavio.store.ui.VideoPlayerActivity
import com.brasavio.store.ui.adapters.TutorialAdapter
import kotlinx.coroutines.launch

/**
 * TutorialsFragment
 *
 * CARACTERÍSTICAS:
 * - Lista de tutoriales en grid 2 columnas
 * - Contador de vistas al reproducir
 */
class TutorialsFragment : Fragment() {

    private var binding: com.brasavio.store.databinding.FragmentTutorialsBinding? = null
    private lateinit var adapter: TutorialAdapter
    /**
     * The adapter holds this same list object, so loadTutorials changes it in place with clear and
     * addAll and then notifies the adapter, rather than replacing the list.
     */
    private val tutorials = arrayListOf<Tutorial>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = com.brasavio.store.databinding.FragmentTutorialsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        loadTutorials()
    }

    private fun setupRecyclerView() {
        adapter = TutorialAdapter(tutorials) { tutorial ->
            // Obtener tipo de video y ID
            val videoType = tutorial.actualVideoType
            val videoId = tutorial.actualVideoId

            // ✅ INCREMENTAR VISTAS antes de abrir el video
            incrementTutorialViews(tutorial.id)

            // Abrir el reproductor
            val intent = Intent(requireContext(), VideoPlayerActivity::class.java).apply {
                putExtra("video_id", videoId)
                putExtra("video_type", videoType)
                putExtra("title", tutorial.title)
            }

            // The view count has already been sent before this point, so a tutorial whose player
            // fails to start still counts as viewed. A start failure becomes a toast rather than a
            // crash.
            try {
                startActivity(intent)
                Log.d("TutorialsFragment", "🎬 Abriendo reproductor: ${tutorial.title}")
            } catch (e: Exception) {
                Log.e("TutorialsFragment", "❌ Error abriendo reproductor: ${e.message}")
                Toast.makeText(
                    context,
                    "Error al reproducir el video",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        binding!!.recyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@TutorialsFragment.adapter
        }
    }

    /**
     * Incrementa el contador de vistas del tutorial
     */
    private fun incrementTutorialViews(tutorialId: Int) {
        // This coroutine never touches the view, so it can keep running after the view is gone,
        // until the fragment's lifecycle ends. Exceptions, HTTP errors and success = false are all
        // only logged.
        lifecycleScope.launch {
            try {
                val request = com.brasavio.store.data.api.IncrementViewRequest(
                    tutorialId = tutorialId
                )

                val response = com.brasavio.store.data.api.RetrofitClient.apiService.incrementTutorialView(request)

                if (response.isSuccessful && response.body()?.success == true) {
                    Log.d("TutorialsFragment", "✅ Vista incrementada. Total: ${response.body()?.views}")
                } else {
                    Log.e("TutorialsFragment", "❌ Error incrementando vista: ${response.code()}")
                }

            } catch (e: Exception) {
                Log.e("TutorialsFragment", "❌ Excepción incrementando vista: ${e.message}")
            }
        }
    }

    private fun loadTutorials() {
        // Mostrar loading
        binding!!.footerLayout.visibility = View.VISIBLE
        // Loading state: only the footer is visible until the request finishes.
        binding!!.recyclerView.visibility = View.GONE
        binding!!.headerLayout.visibility = View.GONE

        lifecycleScope.launch {
            try {
                val response = com.brasavio.store.data.api.RetrofitClient.apiService.getTutorials()
                // The view may be gone by now, and onViewCreated loads again when it comes back.
                if (binding == null) return@launch

                Log.d("TutorialsFragment", "📡 Response code: ${response.code()}")
                Log.d("TutorialsFragment", "📦 Response body: ${response.body()}")

                if (response.isSuccessful) {
                    val tutorialsResponse = response.body()
                    if (tutorialsResponse?.success == true) {
                        // A successful response with a null list counts as no tutorials and leads
                        // to the empty state.
                        val newTutorials = tutorialsResponse.tutorials ?: emptyList()

                        tutorials.clear()
                        tutorials.addAll(newTutorials)
                        // The whole list was replaced, so the entire grid is rebound.
                        adapter.notifyDataSetChanged()

                        if (tutorials.isEmpty()) {
                            showEmptyState()
                            Log.d("TutorialsFragment", "ℹ️ No hay tutoriales disponibles")
                        } else {
                            binding!!.footerLayout.visibility = View.GONE
                            binding!!.recyclerView.visibility = View.VISIBLE
                            // When there are tutorials the header stays hidden; it appears only in
                            // the empty state.
                            binding!!.headerLayout.visibility = View.GONE
                            Log.d("TutorialsFragment", "✅ ${tutorials.size} tutoriales cargados")
                        }
                    } else {
                        showEmptyState()
                        Log.e("TutorialsFragment", "⚠️ API success = false")
                    }
                } else {
                    showEmptyState()

                    val errorCode = response.code()
                    Log.e("TutorialsFragment", "❌ Error HTTP: $errorCode - ${response.message()}")

                    // Only 5xx codes add a toast. A 404, for example, shows the empty state and
                    // logs, with no message to the user.
                    if (errorCode >= 500) {
                        Toast.makeText(
                            requireContext(),
                            "Error del servidor",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end in the empty state with no toast.
                showEmptyState()
                Log.e("TutorialsFragment", "❌ Excepción: ${e.message}", e)
                e.printStackTrace()
            }
        }
    }

    private fun showEmptyState() {
        // The load's catch also lands here when the fragment's scope is cancelled after its view.
        if (binding == null) return
        binding!!.footerLayout.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.headerLayout.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the old view be released; the null checks in loadTutorials and
        // showEmptyState depend on this.
        binding = null
    }
}
