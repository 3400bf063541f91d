/*
 * Runs the home screen's search at once when the keyboard's search action is pressed, using the
 * current text of searchEdit as the query.
 */
package com.brasavio.store.ui.fragments

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchEditorActionListener(
    private val fragment: HomeFragment
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Removes any search still queued on searchHandler, so that it does not also run after
            // this immediate one.
            fragment.searchRunnable?.let { fragment.searchHandler.removeCallbacks(it) }
            fragment.searchQuery = fragment.binding!!.searchEdit.text.toString()
            fragment.filterAndDisplayGames()
            return true
        }
        // Actions other than search are not consumed, so the text view handles them as usual.
        return false
    }
}
