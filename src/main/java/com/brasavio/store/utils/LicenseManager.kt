/*
 * Downloads a per-user license.pm through the app's Retrofit API service and keeps it as one file
 * at the root of external storage. The other three methods check that file, read it as text or
 * delete it. All four build the same path from Environment.getExternalStorageDirectory() and
 * LICENSE_FILENAME, so that file is the only state they share. The download runs on the IO
 * dispatcher and reports its outcome through Result; the other methods are plain blocking calls.
 */
package com.brasavio.store.utils

import android.os.Environment
import android.util.Log
import com.brasavio.store.data.api.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LicenseManager {

    private const val TAG = "LicenseManager"
    private const val LICENSE_FILENAME = "license.pm"

    /**
     * Descarga el license.pm desde el servidor y lo guarda en el almacenamiento externo
     */
    suspend fun downloadAndSaveLicense(userId: Int): Result<String> = withContext(Dispatchers.IO) {
        // An exception from the network call or the file write is caught below and returned as
        // Result.failure, so callers inspect the Result instead of catching.
        return@withContext try {
            Log.d(TAG, "Descargando license.pm para user_id: $userId")

            val response = RetrofitClient.apiService.downloadLicense(userId)

            // A non-2xx HTTP status stops here with a generic failure, and the response body is
            // never read.
            if (!response.isSuccessful) {
                return@withContext Result.failure(
                    Exception("Error al descargar licencia")
                )
            }

            // A missing body gives null and becomes a failure, while an empty body still yields a
            // zero-length array and is written as an empty file.
            val bytes = response.body()?.bytes()
            if (bytes == null) {
                return@withContext Result.failure(
                    Exception("Datos de licencia vacíos")
                )
            }

            // Guardar en el almacenamiento externo
            val storageDir = Environment.getExternalStorageDirectory()
            val licenseFile = File(storageDir, LICENSE_FILENAME)

            // FileOutputStream truncates an existing license.pm, so a new download replaces the
            // old file; use closes the stream even if write throws.
            FileOutputStream(licenseFile).use { fos -> fos.write(bytes) }

            Log.d(TAG, "✅ License.pm guardado en: ${licenseFile.absolutePath}")
            // The success value is the absolute path of the saved file.
            Result.success(licenseFile.absolutePath)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error al descargar licencia: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Verifica si ya existe license.pm en el almacenamiento externo
     */
    fun isLicenseInstalled(): Boolean {
        val storageDir = Environment.getExternalStorageDirectory()
        val licenseFile = File(storageDir, LICENSE_FILENAME)
        // Only presence is checked, so an empty or unreadable file still counts as installed.
        return licenseFile.exists()
    }

    /**
     * Lee el contenido del license.pm instalado
     */
    fun readLicense(): String? {
        return try {
            val storageDir = Environment.getExternalStorageDirectory()
            val licenseFile = File(storageDir, LICENSE_FILENAME)
            // A missing file and a read error both give null, so callers cannot tell them apart.
            if (licenseFile.exists()) licenseFile.readText() else null
        } catch (e: Exception) {
            Log.e(TAG, "Error leyendo licencia: ${e.message}")
            null
        }
    }

    /**
     * Elimina el license.pm
     */
    fun deleteLicense(): Boolean {
        return try {
            val storageDir = Environment.getExternalStorageDirectory()
            val licenseFile = File(storageDir, LICENSE_FILENAME)
            // A file that is already absent counts as deleted and returns true; otherwise the
            // result of File.delete is returned.
            if (licenseFile.exists()) licenseFile.delete() else true
        } catch (e: Exception) {
            Log.e(TAG, "Error eliminando licencia: ${e.message}")
            false
        }
    }
}
