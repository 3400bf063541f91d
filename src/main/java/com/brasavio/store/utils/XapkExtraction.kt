/*
 * Runs XAPK extraction, reporting 10 first and then mapped extraction progress, and rethrows any
 * extraction failure through `getOrThrow`.
 */
package com.brasavio.store.utils

import android.content.Context
import java.io.File

/**
 * Handles XAPK file extraction with progress reporting.
 */
internal class XapkExtraction(
    private val context: Context,
    private val xapkFile: File,
    private val onProgress: (Int) -> Unit
) {
    suspend fun invoke(): ApkInstaller.XapkData {
        onProgress(10)
        val mapper = XapkProgressMapper(onProgress)
        return ApkInstaller.extractXapk(context, xapkFile, mapper).getOrThrow()
    }
}
