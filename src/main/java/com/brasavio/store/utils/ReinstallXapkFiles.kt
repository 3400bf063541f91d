/*
 * Re-sends already extracted APKs to the installer, split or single as at first install, reporting
 * 75 before and 90 after. It copies no OBB files and deletes nothing.
 */
package com.brasavio.store.utils

import android.content.Context
import android.util.Log

internal suspend fun reinstallXapkFiles(
    extractedFiles: ApkInstaller.XapkData,
    context: Context,
    xapkFilePath: String,
    onProgress: (Int) -> Unit
) {
    onProgress(75)

    if (extractedFiles.allApkFiles.size > 1) {
        Log.d("ApkInstaller", "📲 Reinstalando ${extractedFiles.allApkFiles.size} Split APKs...")
        ApkInstaller.installSplitApks(context, extractedFiles.allApkFiles, xapkFilePath)
    } else {
        Log.d("ApkInstaller", "📲 Reinstalando APK único...")
        ApkInstaller.installApk(context, extractedFiles.apkFile)
    }
    onProgress(90)
}
