/*
 * Tells whether a listed or picked media item is a still image or a video.
 */
package com.brasavio.store.ui.adapters

enum class MediaType {
    IMAGE,
    VIDEO
}
