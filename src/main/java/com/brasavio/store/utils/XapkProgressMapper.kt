package com.brasavio.store.utils

/**
 * Scales extraction progress by 0.6 and offsets it by 10 for the overall install progress.
 */
internal class XapkProgressMapper(
    private val onProgress: (Int) -> Unit
) : (Int) -> Unit {
    /**
     * Maps extraction progress 0..100 onto 10..70 of the overall bar.
     */
    override fun invoke(progress: Int) {
        // The result is truncated: 50 gives 10 + 30 = 40, 55 gives 10 + 33 = 43, and 1 gives 10.
        onProgress(10 + (progress * 0.6).toInt())
    }
}
