/*
 * Holds one media entry: its uri, its media type and optional duration text.
 */
package com.brasavio.store.ui.adapters

import android.net.Uri

data class MediaItem(
    val uri: Uri,
    val type: MediaType,
    val duration: String? = null
)
