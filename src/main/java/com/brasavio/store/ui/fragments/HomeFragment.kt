/*
 * Shows the store's home screen: a paged banner, a horizontal popular row and a five-column grid,
 * all fed from one game list fetched through RetrofitClient. onResume fetches on the IO dispatcher
 * when the list is empty or stale and stores it in games. computeFilteredGames then splits a copy
 * into the three lists on Dispatchers.Default, and updateAdapters pushes them on the main thread.
 * The search text and categoryFilter narrow the same list through filterAndDisplayGames without a
 * new fetch. Two main-looper handlers drive the debounced search and the banner rotation, and
 * onDestroyView stops both before dropping the binding.
 */
package com.brasavio.store.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasavio.store.data.api.Game
import com.brasavio.store.data.api.RetrofitClient
import com.brasavio.store.databinding.FragmentHomeBinding
import com.brasavio.store.ui.GameDetailsActivity
import com.brasavio.store.ui.adapters.BannerAdapter
import com.brasavio.store.ui.adapters.GameSmallAdapter
import com.brasavio.store.ui.adapters.GameSmallGridAdapter
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! use must run while
     * the view exists.
     */
    internal var binding: FragmentHomeBinding? = null
    private lateinit var bannerAdapter: BannerAdapter
    private lateinit var popularAdapter: GameSmallAdapter
    private lateinit var moreGamesAdapter: GameSmallGridAdapter

    /**
     * Full unfiltered result of the last successful fetch; filtering never changes it, so clearing
     * the search restores every game.
     */
    private val games = mutableListOf<Game>()
    /**
     * Matched in computeFilteredGames against "apk_mod", "root", "zygisk" and "all"; any other
     * value takes the else branch.
     */
    internal var categoryFilter = "all"
    internal var searchQuery = ""
    private var loadJob: Job? = null
    /**
     * Guards onResume so that resuming again while a fetch is in flight starts no second request.
     */
    private var isLoading = false
    private var lastLoadTime = 0L
    /**
     * Two minutes: resuming 90 s after a load reuses games, while resuming after 130 s fetches
     * again.
     */
    private val refreshIntervalMillis = 120_000L

    /**
     * Runs on the main looper, so the debounced search updates the views on the UI thread.
     */
    internal val searchHandler = Handler(Looper.getMainLooper())
    internal var searchRunnable: Runnable? = null

    private val bannerHandler = Handler(Looper.getMainLooper())
    private var bannerRunnable: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Removes pending callbacks and the job before nulling binding, so no delayed runnable or
     * coroutine step touches a view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
        loadJob = null
        isLoading = false
        bannerRunnable?.let { bannerHandler.removeCallbacks(it) }
        bannerRunnable = null
        searchRunnable?.let { searchHandler.removeCallbacks(it) }
        searchRunnable = null
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads only if nothing is loaded yet or the last load is older than
        // refreshIntervalMillis, and never while a load is running.
        if ((games.isEmpty() || System.currentTimeMillis() - lastLoadTime > refreshIntervalMillis) && !isLoading) {
            loadJob?.cancel()
            isLoading = true
            binding!!.loadingOverlay.visibility = View.VISIBLE
            loadJob = lifecycleScope.launch {
                try {
                    val response = withContext(Dispatchers.IO) { RetrofitClient.apiService.getGames() }
                    // The fragment may have been detached while the request ran on the IO thread,
                    // so the result is dropped.
                    if (!isAdded) return@launch
                    binding!!.loadingOverlay.visibility = View.GONE
                    isLoading = false
                    val body = response.body()
                    if (response.isSuccessful && body != null && body.success) {
                        // A success response with null data becomes an empty list, so the screen
                        // clears instead of failing.
                        val fetched = body.data ?: emptyList()
                        games.clear()
                        games.addAll(fetched)
                        lastLoadTime = System.currentTimeMillis()
                        // The filtering works on a copy, so it never reads games while the main
                        // thread replaces it.
                        val snapshot = games.toList()
                        val (bn, pop, all) = withContext(Dispatchers.Default) { computeFilteredGames(snapshot) }
                        if (isAdded) updateAdapters(bn, pop, all)
                    } else {
                        binding!!.loadingOverlay.visibility = View.GONE
                        Toast.makeText(context, "Error al cargar juegos", Toast.LENGTH_LONG).show()
                    }
                } catch (e: CancellationException) {
                    isLoading = false
                    throw e
                } catch (e: Exception) {
                    if (isAdded) {
                        binding!!.loadingOverlay.visibility = View.GONE
                        val message = "Error de conexión: ${e.message}"
                        binding!!.loadingOverlay.visibility = View.GONE
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                    isLoading = false
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every adapter opens the details screen for the tapped game through openGameDetails.
        bannerAdapter = BannerAdapter { openGameDetails(it) }
        binding!!.bannerPager.adapter = bannerAdapter
        // Auto-advances the banner every 4 seconds while the view exists
        bannerRunnable = object : Runnable {
            override fun run() {
                val b = binding ?: return
                val current = b.bannerPager.currentItem
                val total = bannerAdapter.getItemCount()
                // Wraps to the first page after the last: with 3 banners, page 2 moves to 0, and
                // nothing moves while the adapter is empty.
                if (total > 0) b.bannerPager.currentItem = (current + 1) % total
                // Reposts itself, so the cycle runs until onDestroyView removes bannerRunnable.
                bannerHandler.postDelayed(this, 4000L)
            }
        }
        bannerHandler.postDelayed(bannerRunnable!!, 4000L)

        popularAdapter = GameSmallAdapter { openGameDetails(it) }
        binding!!.popularRecycler.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = popularAdapter
        }

        moreGamesAdapter = GameSmallGridAdapter(mutableListOf()) { openGameDetails(it) }
        binding!!.moreGamesRecycler.apply {
            // Five columns: 23 games fill four full rows and a fifth row of 3.
            layoutManager = GridLayoutManager(context, 5)
            adapter = moreGamesAdapter
            isNestedScrollingEnabled = false
        }

        binding!!.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Debounce: only filter once typing pauses for 300 ms
                searchRunnable?.let { searchHandler.removeCallbacks(it) }
                // The query is trimmed and lowercased before filtering; a null text gives an empty
                // query, which turns the search off.
                searchRunnable = Runnable { searchQuery = s?.toString()?.lowercase()?.trim() ?: ""; filterAndDisplayGames() }
                searchHandler.postDelayed(searchRunnable!!, 300L)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        binding!!.searchEdit.setOnEditorActionListener(SearchEditorActionListener(this))

        binding!!.chipAll.isChecked = true
        binding!!.chipAll.setOnClickListener(CategoryClickListener(this, 1))
        binding!!.chipApkMod.setOnClickListener(CategoryClickListener(this, 2))
        binding!!.chipRoot.setOnClickListener(CategoryClickListener(this, 3))
        binding!!.chipOther.setOnClickListener(CategoryClickListener(this, 5))
        binding!!.chipZygisk.setOnClickListener(CategoryClickListener(this, 4))
        binding!!.viewAllButton.setOnClickListener(CategoryClickListener(this, 0))
    }

    /**
     * Returns banner, popular and grid lists in that order, each passed through
     * moveFreeFireMaxToEnd before any take.
     */
    private fun computeFilteredGames(snapshot: List<Game>): Triple<List<Game>, List<Game>, List<Game>> {
        // Works on a snapshot of games taken on the main thread, because this runs on
        // Dispatchers.Default while games is replaced on the main thread.
        var filtered = snapshot

        // An empty query keeps every game; otherwise a game stays if its name, description or
        // package name contains the query.
        if (searchQuery.isNotEmpty()) {
            filtered = filtered.filter {
                it.name.contains(searchQuery, ignoreCase = true) ||
                it.description.contains(searchQuery, ignoreCase = true) ||
                it.package_name.contains(searchQuery, ignoreCase = true)
            }
        }

        // Games without any date are treated as the oldest
        val recent = moveFreeFireMaxToEnd(
            filtered.sortedByDescending { (it.updated_at ?: it.created_at ?: "").ifEmpty { "1970-01-01" } }
        ).take(5)

        // The recent list is built for every filter, but only the "all" branch uses it.
        return when (categoryFilter) {
            "apk_mod" -> {
                val subset = filtered.filter { it.category.equals("APK MOD", ignoreCase = true) }
                // Dates are compared as plain strings, and a game with no date sorts by the empty
                // string, which comes last in descending order.
                val r = moveFreeFireMaxToEnd(subset.sortedByDescending { it.updated_at ?: it.created_at ?: "" }).take(5)
                // Popular means the ten most downloaded games within the category.
                val p = moveFreeFireMaxToEnd(subset.sortedByDescending { it.downloads }).take(10)
                // The grid shows the whole category, highest id first.
                val a = moveFreeFireMaxToEnd(subset.sortedByDescending { it.id })
                Triple(r, p, a)
            }
            "root" -> {
                val subset = filtered.filter { it.category.equals("ROOT", ignoreCase = true) }
                val r = moveFreeFireMaxToEnd(subset.sortedByDescending { it.updated_at ?: it.created_at ?: "" }).take(5)
                val p = moveFreeFireMaxToEnd(subset.sortedByDescending { it.downloads }).take(10)
                val a = moveFreeFireMaxToEnd(subset.sortedByDescending { it.id })
                Triple(r, p, a)
            }
            "zygisk" -> {
                val subset = filtered.filter { it.category.equals("ZYGISK", ignoreCase = true) }
                val r = moveFreeFireMaxToEnd(subset.sortedByDescending { it.updated_at ?: it.created_at ?: "" }).take(5)
                val p = moveFreeFireMaxToEnd(subset.sortedByDescending { it.downloads }).take(10)
                val a = moveFreeFireMaxToEnd(subset.sortedByDescending { it.id })
                Triple(r, p, a)
            }
            "all" -> Triple(recent, moveFreeFireMaxToEnd(filtered.sortedByDescending { it.downloads }).take(10), moveFreeFireMaxToEnd(filtered.sortedByDescending { it.id }))
            else -> {
                // Any other filter, such as "other", keeps the games outside the three categories
                // above, ranked by downloads. For example, 23 such games give 5 banner, 10 popular
                // and 23 grid entries.
                val others = filtered.filter { g -> listOf("APK MOD", "ROOT", "ZYGISK").none { g.category.equals(it, ignoreCase = true) } }
                val sortedDownloads = moveFreeFireMaxToEnd(others.sortedByDescending { it.downloads })
                // The banner and popular lists are the first 5 and first 10 of the same downloads
                // ranking, so the banner repeats the top of the popular row.
                Triple(sortedDownloads.take(5), sortedDownloads.take(10), sortedDownloads)
            }
        }
    }

    /**
     * Must run on the main thread, since it changes the adapters and titleText, and it sets that
     * same title for every filter.
     */
    private fun updateAdapters(bannerGames: List<Game>, popularGames: List<Game>, moreGames: List<Game>) {
        bannerAdapter.updateGames(bannerGames)
        popularAdapter.updateGames(popularGames)
        // The grid adapter takes a mutable list, so a fresh copy is handed over each time.
        moreGamesAdapter.updateGames(moreGames.toMutableList())
        binding!!.titleText.text = "Más descargados"
    }

    /**
     * Reapplies the current search and category to the loaded games without contacting the server;
     * before the first fetch it shows empty lists.
     */
    internal fun filterAndDisplayGames() {
        lifecycleScope.launch {
            val snapshot = games.toList()
            val (bn, pop, all) = withContext(Dispatchers.Default) { computeFilteredGames(snapshot) }
            if (isAdded) updateAdapters(bn, pop, all)
        }
    }

    private fun openGameDetails(game: Game) {
        val intent = Intent(requireContext(), GameDetailsActivity::class.java)
        // The game goes across as a JSON string under "extra_game", so the details screen must
        // read it back with Gson into Game.
        intent.putExtra("extra_game", Gson().toJson(game))
        startActivity(intent)
    }

    // Keeps only the first Free Fire MAX entry (with or without ".mod") and places it last
    private fun moveFreeFireMaxToEnd(list: List<Game>): List<Game> {
        // Matching ignores case and a trailing ".mod", so "com.dts.freefiremax" and
        // "com.dts.freefiremax.mod" both count.
        val ffMax = list.find { it.package_name.removeSuffix(".mod").equals("com.dts.freefiremax", ignoreCase = true) }
        val others = list.filter { !it.package_name.removeSuffix(".mod").equals("com.dts.freefiremax", ignoreCase = true) }
        // For [A, FF, B, FF.mod] the first match is kept and both are filtered out of the rest,
        // giving [A, B, FF].
        return if (ffMax != null) others + ffMax else others
    }
}
