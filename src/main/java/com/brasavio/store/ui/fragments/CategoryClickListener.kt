package com.brasavio.store.ui.fragments

import android.view.View
import android.widget.Toast

/**
 * type maps to filters: 1 all, 2 apk_mod, 3 root, 4 zygisk, and any other value "other". 0 only
 * shows a toast and leaves the filter unchanged.
 */
class CategoryClickListener(
    private val fragment: HomeFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> Toast.makeText(fragment.context, "Ver todos los juegos", Toast.LENGTH_SHORT).show()
            1 -> {
                // The filter is set first because filterAndDisplayGames reads categoryFilter.
                fragment.categoryFilter = "all"
                fragment.filterAndDisplayGames()
            }
            2 -> {
                fragment.categoryFilter = "apk_mod"
                fragment.filterAndDisplayGames()
            }
            3 -> {
                fragment.categoryFilter = "root"
                fragment.filterAndDisplayGames()
            }
            4 -> {
                fragment.categoryFilter = "zygisk"
                fragment.filterAndDisplayGames()
            }
            else -> {
                fragment.categoryFilter = "other"
                fragment.filterAndDisplayGames()
            }
        }
    }
}
