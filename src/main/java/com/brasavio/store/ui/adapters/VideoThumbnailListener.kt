/*
 * Coil request listener that only logs, under the "VideoAdapter" tag. Success writes a debug line,
 * and failure writes an error line with the throwable's message. Start and cancel do nothing.
 */
package com.brasavio.store.ui.adapters

import android.util.Log
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class VideoThumbnailListener : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {}
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        Log.d("VideoAdapter", "✅ Thumbnail cargado OK")
    }
    override fun onError(request: ImageRequest, result: ErrorResult) {
        Log.e("VideoAdapter", "❌ Error: ${result.throwable.message}")
    }
    override fun onCancel(request: ImageRequest) {}
}
