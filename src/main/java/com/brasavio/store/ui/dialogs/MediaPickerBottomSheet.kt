/*
 * Presents a bottom sheet that queries MediaStore for images or videos, newest first, and shows
 * them in a three-column grid. onViewCreated binds the views and creates the adapter, whose tap
 * callback forwards the item's uri and type to onMediaSelected and then dismisses the sheet. It
 * also wires the close button and both chips, and starts with an image load. Loading runs the
 * query on Dispatchers.IO inside the view lifecycle scope. showItems then switches to the main
 * thread, swaps the adapter's list and hides the spinner. _binding records whether the view still
 * exists, so results that arrive late are dropped.
 */
package com.brasavio.store.ui.dialogs

import android.content.ContentUris
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasavio.store.R
import com.brasavio.store.databinding.BottomSheetMediaPickerBinding
import com.brasavio.store.security.SecureLog
import com.brasavio.store.ui.adapters.MediaGridAdapter
import com.brasavio.store.ui.adapters.MediaItem
import com.brasavio.store.ui.adapters.MediaType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the device's images or videos from MediaStore in a grid; a tapped item is handed to
 * onMediaSelected and the sheet closes.
 */
class MediaPickerBottomSheet(
    private val onMediaSelected: (Uri, MediaType) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. showItems uses it only as a liveness
     * check, because the views themselves live in the lateinit fields below.
     */
    private var _binding: BottomSheetMediaPickerBinding? = null

    /**
     * These public view references are filled in onViewCreated. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chipImages: Chip
    lateinit var chipVideos: Chip
    lateinit var progressBar: ProgressBar
    lateinit var rvMediaGrid: RecyclerView
    lateinit var mediaAdapter: MediaGridAdapter

    companion object {
        private const val TAG = "MediaPickerBottomSheet"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetMediaPickerBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so this non-null assertion cannot fail.
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chipImages = view.findViewById(R.id.chipImages)
        chipVideos = view.findViewById(R.id.chipVideos)
        progressBar = view.findViewById(R.id.progressBar)
        rvMediaGrid = view.findViewById(R.id.rvMediaGrid)

        // onMediaSelected runs before dismiss, so the caller receives the selection while the
        // sheet is still attached.
        mediaAdapter = MediaGridAdapter { item ->
            onMediaSelected(item.uri, item.type)
            dismiss()
        }
        rvMediaGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        rvMediaGrid.adapter = mediaAdapter

        // The indices 0, 1 and 2 tell MediaPickerClickListener apart for the close button, the
        // image chip and the video chip.
        view.findViewById<View>(R.id.btnClosePicker).setOnClickListener(MediaPickerClickListener(this, 0))
        chipImages.setOnClickListener(MediaPickerClickListener(this, 1))
        chipVideos.setOnClickListener(MediaPickerClickListener(this, 2))

        // Images are shown first.
        updateChipStyles(activeChip = chipImages, inactiveChip = chipVideos)
        loadImages()
    }

    /**
     * Both chips are set on every call, so exactly one is checked and coloured as active. The
     * caller passes the pair in the order that matches the newly chosen tab.
     */
    fun updateChipStyles(activeChip: Chip, inactiveChip: Chip) {
        val context = activeChip.context
        activeChip.isChecked = true
        activeChip.chipBackgroundColor =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chat_chip_active))
        activeChip.setTextColor(Color.WHITE)
        inactiveChip.isChecked = false
        inactiveChip.chipBackgroundColor =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chat_chip_inactive))
        inactiveChip.setTextColor(ContextCompat.getColor(context, R.color.chat_text))
    }

    /** Shows the spinner and loads the images off the main thread. */
    fun loadImages() {
        progressBar.visibility = View.VISIBLE
        rvMediaGrid.visibility = View.GONE
        // Because the coroutine runs in the view's lifecycle scope, it is cancelled when the view
        // is destroyed. The blocking query runs on the IO pool.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            showItems(queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaType.IMAGE))
        }
    }

    /**
     * Unlike loadImages, this neither shows the spinner nor switches dispatcher, so the caller's
     * coroutine decides which thread runs the query.
     */
    suspend fun loadVideos() {
        showItems(queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaType.VIDEO))
    }

    /** Newest first; videos carry their duration as m:ss. */
    private fun queryMedia(collection: Uri, type: MediaType): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        // A detached fragment has no context. In that case the empty list still flows on to
        // showItems.
        val resolver = context?.contentResolver ?: return items
        // Only videos ask for DURATION, so for images durationColumn below is -1 and the duration
        // stays null.
        val projection = if (type == MediaType.VIDEO) {
            arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DURATION)
        } else {
            arrayOf(BaseColumns._ID)
        }
        try {
            resolver.query(
                collection, projection, null, null,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID)
                // getColumnIndex returns -1 when the column is not in the projection, and that is
                // how images skip the duration formatting.
                val durationColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)
                while (cursor.moveToNext()) {
                    // Each row's content URI is built by appending its _ID to the collection URI.
                    val uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn))
                    val duration = if (durationColumn >= 0) {
                        // For example, 125000 ms gives 125 s, which prints as 2:05. Any duration
                        // under one second prints as 0:00.
                        val seconds = cursor.getLong(durationColumn) / 1000
                        "%d:%02d".format(seconds / 60, seconds % 60)
                    } else {
                        null
                    }
                    items.add(MediaItem(uri, type, duration))
                }
            }
        } catch (e: Exception) {
            // A failure while querying or reading is logged, and the rows gathered before it are
            // still returned. The grid then shows a partial or empty list instead of crashing.
            SecureLog.e(TAG, "Error leyendo la galería: ${e.message}")
        }
        return items
    }

    private suspend fun showItems(items: List<MediaItem>) = withContext(Dispatchers.Main) {
        // The sheet may have been closed while the query ran.
        if (_binding == null) return@withContext
        // The adapter's list is replaced in place, then fully redrawn through
        // notifyDataSetChanged.
        mediaAdapter.items.clear()
        mediaAdapter.items.addAll(items)
        mediaAdapter.notifyDataSetChanged()
        // These two lines undo the visibility changes that loadImages made before the query.
        progressBar.visibility = View.GONE
        rvMediaGrid.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here is what makes showItems drop results that arrive after the
        // view is gone.
        _binding = null
    }
}
