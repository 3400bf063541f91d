/*
 * Shows the search screen layout and a placeholder toast; it keeps no state and makes no network
 * calls.
 */
package com.brasavio.store.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brasavio.store.R

class SearchFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.fragment_search,
            container,
            false
        )
        return rootView
    }

    /**
     * The toast appears each time the view is created, so it repeats whenever the fragment's view
     * is rebuilt, for example after returning from the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Por ahora, solo mostrar un mensaje
        Toast.makeText(context, "🔍 Búsqueda próximamente", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
