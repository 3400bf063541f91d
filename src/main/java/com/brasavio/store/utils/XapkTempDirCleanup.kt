package com.brasavio.store.utils

/**
 * Cleans up the extracted XAPK temp directory.
 */
internal class XapkTempDirCleanup(
    private val extractedFiles: ApkInstaller.XapkData
) {
    /**
     * Returns false if anything under tempDir could not be deleted, so deletion may be partial.
     */
    suspend fun invoke(): Boolean = extractedFiles.tempDir.deleteRecursively()
}
