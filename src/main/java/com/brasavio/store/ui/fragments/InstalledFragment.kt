/*
 * Shows, in a grid, the games returned by the API whose package is present on this device. The
 * grid is built in onViewCreated, and the list is reloaded there, on every onResume and on each
 * swipe-to-refresh. Each load fetches the catalogue, keeps only the installed entries, refills the
 * list the adapter reads and switches between the grid and an empty message. The binding exists
 * only while the view does, so the coroutine reads it again after each suspension.
 */
package com.brasavio.store.ui.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.databinding.FragmentInstalledBinding
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.ui.adapters.GameAdapter
import com.google.gson.Gson
import kotlinx.coroutines.launch

class InstalledFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so it is never cached across a
     * suspension point.
     */
    private var binding: FragmentInstalledBinding? = null
    private lateinit var gameAdapter: GameAdapter
    /**
     * The adapter reads this same list instance, so loads change it in place and then notify the
     * adapter.
     */
    private val games = ArrayList<Game>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInstalledBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Al pulsar un juego se abren sus detalles
        gameAdapter = GameAdapter(games) { game ->
            val intent = Intent(requireContext(), GameDetailsActivity::class.java)
            // The game is sent as a JSON string under "extra_game", so the details screen must
            // read that key.
            intent.putExtra("extra_game", Gson().toJson(game))
            startActivity(intent)
        }

        val columns = resources.getInteger(R.integer.grid_columns)

        val rv = binding!!.recyclerView
        rv.layoutManager = GridLayoutManager(rv.context, columns)
        rv.adapter = gameAdapter

        // onResume also loads, so the first display of the fragment starts two fetches.
        loadInstalledGames()

        binding!!.swipeRefresh.setOnRefreshListener { loadInstalledGames() }
    }

    override fun onResume() {
        super.onResume()
        loadInstalledGames()
    }

    private fun loadInstalledGames() {
        // Sin vista no hay nada que cargar
        val b = binding ?: return

        b.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                // lifecycleScope follows the fragment, not its view, so this call can resume after
                // onDestroyView.
                val response = RetrofitClient.apiService.getGames()

                // Si el View ya se destruyó mientras esperábamos la red, no hacemos NADA.
                val view = binding ?: return@launch
                // The spinners stop as soon as a response arrives, before the success checks.
                view.swipeRefresh.isRefreshing = false
                view.progressBar.visibility = View.GONE

                // A failed response, a null body or success=false leaves the previous list and
                // visibility as they were.
                if (!response.isSuccessful) return@launch
                val body = response.body() ?: return@launch
                if (!body.success) return@launch

                val all = body.data ?: emptyList()
                // A package such as "a.b.game.mod" is checked as "a.b.game", and a name without
                // the suffix is checked unchanged.
                val installed = all.filter { isInstalled(it.package_name.removeSuffix(".mod")) }

                // ✅ Estado en RAM siempre
                games.clear()
                // Clearing first means repeated loads replace the entries instead of appending
                // duplicates.
                games.addAll(installed)

                // ✅ Re-obtener binding por si cambió
                val v = binding ?: return@launch
                gameAdapter.notifyDataSetChanged()
                v.progressBar.visibility = View.GONE

                // Exactly one of the empty message and the grid is visible after a successful
                // load.
                if (games.isEmpty()) {
                    v.emptyText.visibility = View.VISIBLE
                    v.emptyText.text = "No tienes juegos instalados"
                    v.recyclerView.visibility = View.GONE
                } else {
                    v.emptyText.visibility = View.GONE
                    v.recyclerView.visibility = View.VISIBLE
                }

            } catch (e: Exception) {
                // Si el View desapareció, no tocamos nada
                binding?.let {
                    // Errors only stop both spinners, and the list already shown is kept.
                    it.swipeRefresh.isRefreshing = false
                    it.progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun isInstalled(packageName: String): Boolean {
        return try {
            // Android 13 and later use the PackageInfoFlags overload, and older versions use the
            // int-flag overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                @Suppress("DEPRECATION")
                requireContext().packageManager.getPackageInfo(packageName, 0)
            }
            android.util.Log.d("InstalledFragment", "✅ Juego INSTALADO: $packageName")
            true
        } catch (e: PackageManager.NameNotFoundException) {
            android.util.Log.d("InstalledFragment", "❌ Juego NO instalado: $packageName")
            false
        } catch (e: Exception) {
            android.util.Log.d("InstalledFragment", "❌ Error verificando: ${e.message}")
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here is what makes the null checks in the coroutine stop late
        // results.
        binding = null
    }
}
