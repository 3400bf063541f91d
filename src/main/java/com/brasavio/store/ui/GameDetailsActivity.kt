package com.brasavio.store.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import coil.Coil
import coil.request.ImageRequest

import com.brasavio.store.R
import com.brasavio.store.data.api.Game
import com.brasavio.store.databinding.ActivityGameDetailsBinding
import com.brasavio.store.security.RootManager
import com.brasavio.store.security.SecureLog
import com.brasavio.store.services.DownloadForegroundService
import com.brasavio.store.utils.ApkInstaller
import com.brasavio.store.utils.DownloadHistoryManager
import com.brasavio.store.utils.PremiumNotification
import com.brasavio.store.utils.ProxyPreferences
import com.brasavio.store.utils.encodeUrl
import com.brasavio.store.utils.VpnFloatingOverlay
import com.google.gson.Gson

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Actividad para mostrar los detalles de un juego.
 * 
 * Funcionalidades:
 * - Muestra información del juego (nombre, versión, descripción, etc.)
 * - Detecta el estado de instalación (Original / MOD / No instalado)
 * - Permite abrir el juego, desinstalar originales, o descargar e instalar MODs
 * - Registra en el historial cuando se descarga un MOD
 */
class GameDetailsActivity : BaseActivity() {
    
    internal lateinit var binding: ActivityGameDetailsBinding
    internal lateinit var game: Game
    
    // ═══════════════════════════════════════════════════════════════════
    // ESTADO DE INSTALACIÓN
    // ═══════════════════════════════════════════════════════════════════
    
    /** Indica si el juego está instalado (cualquier versión) */
    internal var isGameInstalled = false
    
    /** Indica si el juego instalado es la versión ORIGINAL de la tienda */
    internal var isOriginalInstalled = false
    
    /** Indica si el juego instalado fue instalado desde Play Store */
    internal var isOriginalGame = false
    
    // ═══════════════════════════════════════════════════════════════════
    // ESTADO DE DESCARGA
    // ═══════════════════════════════════════════════════════════════════
    
    internal var isDownloadQueued = false
    
    /** Archivo APK descargado (si existe) */
    internal var apkFile: File? = null
    
    /** Archivo XAPK/APKS descargado (si existe) */
    internal var bundleFile: File? = null
    
    // ═══════════════════════════════════════════════════════════════════
    // INFORMACIÓN DE VERSIÓN
    // ═══════════════════════════════════════════════════════════════════
    
    /** Versión del juego instalado en el dispositivo */
    private var installedVersion: String = ""
    
    /** Tamaño del APK instalado en bytes */
    private var installedApkSize: Long = 0L
    
    internal var cachedSize: Long = 0L

    // ═══════════════════════════════════════════════════════════════════
    // ESTADO INTERNO
    // ═══════════════════════════════════════════════════════════════════
    
    /** Indica si hay una descarga en progreso */
    internal var isDownloading = false
    
    /** Indica si hay una instalación esperando la confirmación del usuario */
    internal var isInstalling = false
    
    internal var isPendingCheck = false
    
    /** Referencia al job de monitoreo de instalación (para evitar múltiples monitores) */
    internal var installJob: Job? = null
    
    /** Referencia al dialog de instalación */
    internal var installDialog: AlertDialog? = null

    // ═══════════════════════════════════════════════════════════════════
    // RECEIVERS (BroadcastReceivers para comunicación entre componentes)
    // ═══════════════════════════════════════════════════════════════════
    
    /** Receiver para cambios en paquetes (instalación/desinstalación) */
    private var packageChangeReceiver: PackageChangeReceiver? = null
    
    /** Receiver para descarga completada (LocalBroadcastManager) */
    private var downloadCompleteReceiver: DownloadCompleteReceiver? = null
    
    /** Receiver para progreso de descarga (LocalBroadcastManager) */
    private var downloadProgressReceiver: DownloadProgressReceiver? = null
    
    /**
     * Compara dos versiones ignorando mayúsculas, espacios y el prefijo "v".
     * Si no son idénticas, compara numéricamente cada grupo de dígitos (los que faltan cuentan como 0).
     */
    internal fun isSameVersion(installed: String, server: String): Boolean {
        // Versions are compared after trimming, lowercasing with Locale.ROOT and dropping one
        // leading "v". For example, "V1.2" and "1.2.0" both become digit groups [1,2] and [1,2,0],
        // and the missing third group counts as 0, so they match. "1.10" against "1.1" fails
        // because 10 differs from 1.
        return try {
            val normalizedInstalled = installed.trim().lowercase(Locale.ROOT).removePrefix("v").trim()
            val normalizedServer = server.trim().lowercase(Locale.ROOT).removePrefix("v").trim()
            // If either side is empty after normalizing, the result is always false. So a bare "v"
            // or a blank version never counts as matching, not even another blank one.
            if (normalizedInstalled.isEmpty() || normalizedServer.isEmpty()) {
                return false
            }
            if (normalizedInstalled == normalizedServer) {
                return true
            }
            // Splitting on runs of non-digits throws away every letter and suffix, so "1.2-beta"
            // and "1.2" compare as equal. The filter drops the empty first element that a leading
            // separator leaves behind.
            val installedParts = Regex("[^0-9]+").split(normalizedInstalled).filter { it.isNotEmpty() }
            val serverParts = Regex("[^0-9]+").split(normalizedServer).filter { it.isNotEmpty() }
            val max = maxOf(installedParts.size, serverParts.size)
            for (index in 0 until max) {
                // toIntOrNull gives null for a digit group too large for Int, and that group then
                // counts as 0. So "99999999999" compares equal to "0".
                val installedPart = installedParts.getOrNull(index)?.toIntOrNull() ?: 0
                val serverPart = serverParts.getOrNull(index)?.toIntOrNull() ?: 0
                if (installedPart != serverPart) {
                    return false
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Indica si el archivo es un paquete XAPK/APKS.
     */
    internal fun isBundleFile(file: File): Boolean {
        // The suffix match ignores case, so "GAME.XAPK" also counts as a bundle.
        return file.name.endsWith(".xapk", true) || file.name.endsWith(".apks", true)
    }
    
    /**
     * Verifica si hay un archivo ya descargado del juego y actualiza el botón.
     */
    internal fun checkDownloadedFile() {
        try {
            val localFile = ApkInstaller.checkIfDownloadedLocal(this, game.name)
            
            if (localFile != null) {
                SecureLog.d("GameDetails", "📁 Archivo encontrado: ${localFile.name} (${localFile.length() / 1024 / 1024}MB)")
                
                // Two cases check the file's version in the background: nothing is installed, or
                // the installed copy came from Play Store. A manually installed copy counts as a
                // MOD: while it is current the file is kept here, otherwise the file's own version
                // decides in the background too.
                if (!isGameInstalled || isOriginalGame) {
                    // Sin MOD instalado: verificar la versión del archivo en segundo plano
                    SecureLog.d("GameDetails", "🔍 Verificando versión del archivo descargado...")
                    
                    // The check runs in a coroutine, so the updateActionButton call below may run
                    // before it finishes. At that point apkFile and bundleFile still hold whatever
                    // they held before.
                    checkIfApkDownloadedLocal(localFile)
                } else {
                    // MOD instalado: si está desactualizado, la versión del propio archivo decide si se conserva
                    if (!isSameVersion(installedVersion, game.version)) {
                        SecureLog.d("GameDetails", "⚠️ Versión instalada obsoleta ($installedVersion vs ${game.version})")
                        SecureLog.d("GameDetails", "🔍 Verificando versión del archivo descargado: ${localFile.name}")
                        
                        checkIfApkDownloadedLocal(localFile)
                    } else {
                        // Versión compatible, mantener archivo
                        SecureLog.d("GameDetails", "✅ Versión correcta instalada - Mantener archivo")
                        
                        // At most one of bundleFile and apkFile is non-null. updateActionButton
                        // tests bundleFile first.
                        if (isBundleFile(localFile)) {
                            bundleFile = localFile
                            apkFile = null
                        } else {
                            apkFile = localFile
                            bundleFile = null
                        }
                    }
                }
            } else {
                SecureLog.d("GameDetails", "❌ No hay archivo descargado")
                apkFile = null
                bundleFile = null
            }
            
            // Actualizar botón
            updateActionButton()
            
        } catch (e: Exception) {
            SecureLog.e("GameDetails", "❌ Error verificando archivo descargado: ${e.message}")
        }
    }
    
    /**
     * Verifica si el juego está instalado y si fue instalado desde Play Store (original) o manualmente (MOD).
     */
    internal fun verifyInstallation() {
        SecureLog.d("GameDetails", "───────────────────────────────────────")
        SecureLog.d("GameDetails", "🔍 VERIFICANDO INSTALACIÓN...")
        
        // The ".mod" suffix is stripped because the package looked up on the device is the base
        // name. Every package lookup in this class strips it the same way.
        val expectedPackage = game.package_name.removeSuffix(".mod")
        SecureLog.d("GameDetails", "📦 Buscando package: $expectedPackage")
        
        // PASO 1: ¿Está instalado?
        isGameInstalled = checkPackageInstalled(expectedPackage)
        
        if (isGameInstalled) {
            SecureLog.d("GameDetails", "✅ Juego INSTALADO")
            
            // PASO 2: Detectar si es Original o MOD según el instalador (Play Store = original)
            isOriginalGame = try {
                // From API 30 getInstallSourceInfo is used; older releases use the deprecated
                // getInstallerPackageName. Either one can report a null installer, and null is
                // treated as not coming from Play Store.
                val installer = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    packageManager.getInstallSourceInfo(expectedPackage).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getInstallerPackageName(expectedPackage)
                }
                
                SecureLog.d("GameDetails", "🔍 Instalador detectado: [$installer]")
                
                // Solo Play Store oficial
                val isPlayStore = installer == "com.android.vending"
                SecureLog.d("GameDetails", if (isPlayStore) "✅ ES Play Store (ORIGINAL)" else "❌ NO es Play Store (MOD o Manual) - Instalador: ${installer ?: "null"}")
                isPlayStore
                
            } catch (e: Exception) {
                SecureLog.e("GameDetails", "Error detectando instalador: ${e.message}")
                false
            }
            
            // While the game is installed, isOriginalInstalled always ends up equal to
            // isOriginalGame.
            if (isOriginalGame) {
                SecureLog.d("GameDetails", "⚠️ TIPO: ORIGINAL de Play Store → PEDIR DESINSTALAR")
                isOriginalInstalled = true
            } else {
                SecureLog.d("GameDetails", "✅ TIPO: MOD (instalado manualmente) → ABRIR JUEGO")
                isOriginalInstalled = false
            }
            
        } else {
            // Both flags are reset here. checkPackageInstalled has already cleared
            // installedVersion and installedApkSize for the not-installed case.
            SecureLog.d("GameDetails", "❌ Juego NO instalado → MOSTRAR DESCARGAR")
            isOriginalInstalled = false
            isOriginalGame = false
        }
        
        // Actualizar botón
        updateActionButton()
        
        SecureLog.d("GameDetails", "")
        SecureLog.d("GameDetails", "📊 RESUMEN:")
        SecureLog.d("GameDetails", "   isGameInstalled = $isGameInstalled")
        SecureLog.d("GameDetails", "   isOriginalGame = $isOriginalGame")
        SecureLog.d("GameDetails", "   isOriginalInstalled = $isOriginalInstalled")
        SecureLog.d("GameDetails", "🎯 Botón actualizado: ${binding.btnAction.text}")
        SecureLog.d("GameDetails", "───────────────────────────────────────")
    }
    
    /**
     * Callback de descarga terminada (finaliza OK o ERROR).
     * Si fue exitosa, verifica instalación y actualiza estado.
     */
    internal fun onDownloadFinished(message: String?, success: Boolean, isXapk: Boolean) {
        // This is cleared first so that the button refreshes below no longer reflect a running
        // download.
        isDownloading = false

        if (success) {
            // Descarga exitosa: verificar instalación y archivo descargado
            verifyInstallation()
            checkDownloadedFile()

            // updateActionButton returns early while isInstalling is true, so the waiting text is
            // set on the button directly here.
            if (isInstalling) {
                binding.btnAction.text = "⏳ ESPERANDO CONFIRMACIÓN..."
                binding.btnAction.isEnabled = false
                showInstallingDialog()
            } else {
                if (isXapk) {
                    // Mostrar dialog con opciones para XAPK/APKS
                    val downloadedFile = ApkInstaller.checkIfDownloadedLocal(this, game.name)
                    if (downloadedFile != null) {
                        if (isBundleFile(downloadedFile) && downloadedFile.exists()) {
                            // XAPK/APKS: mostrar opciones
                            bundleFile = downloadedFile
                            apkFile = null
                            AlertDialog.Builder(this)
                                .setTitle("📦 ${game.name} descargado")
                                .setMessage("¿Cómo quieres instalar el juego?\n\n• Cuban Mod Store: Extrae e instala automáticamente\n\n• ZArchiver / MT Manager: Si tienes alguna de estas apps, puedes extraer manualmente y llevar los archivos a la ubicación del juego")
                                .setPositiveButton("📲 Instalar con Cuban Mod Store") { _, _ ->
                                    lifecycleScope.launch { reinstallGame() }
                                }
                                .setNeutralButton("📂 Abrir con ZArchiver / MT Manager", ExportClickListener(this, downloadedFile, 1))
                                .setCancelable(true)
                                .setOnDismissListener {
                                    updateActionButton()
                                }
                                .show()
                            // Returning here skips re-enabling the action button at the end of
                            // this branch. Closing the dialog only refreshes the button text.
                            return
                        } else {
                            updateActionButton()
                        }
                    } else {
                        updateActionButton()
                    }
                } else {
                    updateActionButton()
                }
                binding.btnAction.isEnabled = true
            }
        } else {
            // Error: restaurar UI y mostrar error
            updateActionButton()
            binding.btnAction.isEnabled = true
            // A null message falls back to a generic error text.
            PremiumNotification.show(
                this,
                message ?: "Error en la descarga",
                PremiumNotification.Type.ERROR,
                "Error"
            )
        }
    }
    
    /**
     * These request codes must stay distinct. STORAGE_PERMISSION is handled in
     * onRequestPermissionsResult; VPN_PERMISSION and INSTALL_PERMISSION are handled in
     * onActivityResult.
     */
    companion object {
        const val STORAGE_PERMISSION = 100
        const val INSTALL_PERMISSION = 200
        const val VPN_PERMISSION = 4001
    }
    
    /**
     * Verifica si la app tiene permisos de almacenamiento.
     * En Android 11+ siempre retorna true.
     */
    internal fun hasStoragePermission(): Boolean {
        // From API 30 the check is skipped and always returns true. Under scoped storage
        // WRITE_EXTERNAL_STORAGE grants no extra access.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * Verifica si un paquete está instalado y obtiene su versión y el tamaño de su APK.
     * 
     * @param packageName Nombre del paquete a verificar
     * @return true si el paquete está instalado
     */
    internal fun checkPackageInstalled(packageName: String): Boolean {
        return try {
            // From API 33 the PackageInfoFlags overload is used. A flags value of 0 means no
            // optional package data is requested.
            val packageInfo = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                packageManager.getPackageInfo(packageName, 0)
            }
            SecureLog.d("GameDetails", "✅ App ENCONTRADA: ${packageInfo.applicationInfo?.loadLabel(packageManager)}")
            
            // 🔍 Extraer información de versión
            installedVersion = packageInfo.versionName ?: "desconocida"
            
            // 🔍 Obtener tamaño real del APK instalado
            try {
                // sourceDir is the base APK only. For a split install, the split APKs are not
                // counted in this size.
                val apkPath = packageInfo.applicationInfo!!.sourceDir
                installedApkSize = File(apkPath).length()
                // Worked example: 52,428,800 bytes / 1,048,576 = 50.00 MB.
                val installedSizeMB = installedApkSize / (1024.0 * 1024.0)
                SecureLog.d("GameDetails", "📦 APK instalado: $apkPath")
                SecureLog.d("GameDetails", "📏 Tamaño instalado: %.2f MB (${installedApkSize} bytes)".format(installedSizeMB))
            } catch (e: Exception) {
                SecureLog.e("GameDetails", "❌ Error obteniendo tamaño del APK instalado: ${e.message}")
                installedApkSize = 0
            }
            
            SecureLog.d("GameDetails", "📌 Versión instalada: $installedVersion")
            SecureLog.d("GameDetails", "📌 Versión servidor: ${game.version}")
            
            true
        } catch (e: PackageManager.NameNotFoundException) {
            SecureLog.d("GameDetails", "❌ Package NO encontrado: $packageName")
            installedVersion = ""
            installedApkSize = 0
            false
        } catch (e: Exception) {
            SecureLog.e("GameDetails", "❌ Error al verificar package: ${e.message}")
            installedVersion = ""
            installedApkSize = 0
            false
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ═══════════════════════════════════════════════════════════════════
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Obtener datos del juego desde savedInstanceState o Intent
        val gameJson = savedInstanceState?.getString("game_json")
            ?: intent.getStringExtra("extra_game")
        
        if (gameJson != null) {
            game = Gson().fromJson(gameJson, Game::class.java)
            
            // Registrar receiver para detectar cambios de paquetes (instalación/desinstalación)
            packageChangeReceiver = PackageChangeReceiver(this)
            // There is no package restriction in this filter, so every install, removal and
            // replacement on the device is delivered to the receiver.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                // Package broadcasts carry a "package:" data URI. Without this scheme the filter
                // would not match them.
                addDataScheme("package")
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(packageChangeReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                registerReceiver(packageChangeReceiver, filter)
            }
            SecureLog.d("GameDetails", "════════════════════════════════════════")
            SecureLog.d("GameDetails", "✅ PackageChangeReceiver REGISTRADO")
            SecureLog.d("GameDetails", "   Escuchando para: ${game.package_name.removeSuffix(".mod")}")
            SecureLog.d("GameDetails", "   Acciones: ADDED, REMOVED, REPLACED")
            SecureLog.d("GameDetails", "════════════════════════════════════════")
            
            // ══════════════════════════════════════════════════════════════
            // Registrar BroadcastReceivers para eventos de descarga
            // ══════════════════════════════════════════════════════════════
            
            // Receiver para cuando una descarga se completa
            downloadCompleteReceiver = DownloadCompleteReceiver(this)
            // The receiver was assigned on the previous line, so it is non-null here. Local
            // broadcasts stay inside this process and are unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadCompleteReceiver!!,
                IntentFilter("com.brasavio.store.DOWNLOAD_COMPLETE")
            )
            
            // Receiver para el progreso de la descarga
            downloadProgressReceiver = DownloadProgressReceiver(this)
            LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadProgressReceiver!!,
                IntentFilter("com.brasavio.store.DOWNLOAD_PROGRESS")
            )
            
            // Refrescar datos del juego desde el servidor
            lifecycleScope.launch {
                ServerRefreshTask(this@GameDetailsActivity).run()
            }
            
            // Configurar UI con datos del juego
            binding.tvGameName.text = game.name
            binding.tvCategory.text = game.category
            binding.tvRating.text = game.rating.toString()
            binding.tvDownloads.text = "${game.downloads}+ descargas"
            binding.tvSize.text = "${game.size_mb} MB"
            binding.tvVersion.text = "v${game.version}"
            binding.tvDescription.text = game.description
            
            val videoId = game.youtube_video_id
            val videoType = game.video_type ?: "youtube"

            // Siempre mostrar la portada
            binding.ivGameCover.visibility = View.VISIBLE
            binding.ivVideoThumbnail.visibility = View.GONE

            Coil.imageLoader(binding.ivGameCover.context).enqueue(
                ImageRequest.Builder(binding.ivGameCover.context)
                    .data(game.cover_image.encodeUrl())
                    .target(binding.ivGameCover)
                    .crossfade(true)
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.ic_image_error)
                    .build()
            )

            // A null or empty video id hides the play button. A null video_type defaults to
            // "youtube".
            if (!videoId.isNullOrEmpty()) {
                // Mostrar botón de play
                binding.btnPlayVideo.visibility = View.VISIBLE

                binding.btnPlayVideo.setOnClickListener {
                    VideoDialogHelper.openVideoPlayer(this, videoId, videoType)
                }
            } else {
                binding.btnPlayVideo.visibility = View.GONE
            }
            
            val featuresList = game.features
            // An empty feature list shows the fallback text instead of an empty view.
            binding.tvFeatures.text = if (featuresList.isNotEmpty()) {
                featuresList.joinToString("\n") { feature ->
                    FeatureFormatter.checkPrefix(feature)
                }
            } else {
                "Sin mods especificados"
            }
            
            // Pulsación larga en el botón de acción
            binding.btnAction.setOnLongClickListener {
                // Reinstalación forzada (solo MODs instalados)
                val expectedPackage = game.package_name.removeSuffix(".mod")
                // This local shadows the field, which is not updated here. The call still
                // overwrites installedVersion and installedApkSize, while the MOD test relies on
                // the stored isOriginalGame.
                val isGameInstalled = checkPackageInstalled(expectedPackage)
                if (isGameInstalled && !isOriginalGame) {
                    startDownload()
                    PremiumNotification.show(this, "Iniciando reinstalación...", PremiumNotification.Type.INFO, "Reinstalando")
                }
                // Returning true consumes the long press, including when no reinstall happens, so
                // no ordinary click follows it.
                true // Consumir evento
            }
            
            // The button stays disabled until loadInitialState has worked out the real state.
            binding.btnAction.isEnabled = false // Desactivar inicialmente
            binding.btnAction.text = "⏳ Cargando..." // Mensaje inicial

            // IMPORTANTE: Verificar estado por primera vez
            lifecycleScope.launch {
                runInitialVerification()
            }
            
            binding.btnBack.setOnClickListener {
                finish()
            }

            binding.btnAction.setOnClickListener {
                handleMainAction()
            }

            // Botón de Play Store si existe URL
            SecureLog.d("GameDetails", "🔍 URL Play Store: ${game.play_store_url}")
            if (!game.play_store_url.isNullOrEmpty()) {
                SecureLog.d("GameDetails", "✅ Mostrando botón de Play Store")
                binding.btnPlayStore.visibility = View.VISIBLE
                binding.btnPlayStore.setOnClickListener {
                    openPlayStore()
                }
            } else {
                SecureLog.d("GameDetails", "❌ No hay URL de Play Store, ocultando botón")
                binding.btnPlayStore.visibility = View.GONE
            }
            
            // Botón de VPN solo para Free Fire MAX
            val expectedPkgToggle = game.package_name.removeSuffix(".mod")
            // This uses contains rather than equality, so any package name that includes this
            // string shows the toggle.
            val showProxyToggle = expectedPkgToggle.contains("com.dts.freefiremax")
            
            if (showProxyToggle) {
                binding.btnProxyToggle.visibility = View.VISIBLE
                updateProxyButton()
                
                // Click del botón: verificar permisos y mostrar overlay flotante
                binding.btnProxyToggle.setOnClickListener {
                    VpnPermissionHelper.checkAndRequestPermission(
                        activity = this@GameDetailsActivity,
                        requestCode = VPN_PERMISSION,
                        onReady = {
                            VpnFloatingOverlay.show(this@GameDetailsActivity)
                        }
                    )
                }
            } else {
                binding.btnProxyToggle.visibility = View.GONE
            }
            
            // Botón de reinstalación
            binding.btnReinstall.setOnClickListener {
                lifecycleScope.launch { reinstallGame() }
            }
            
            // Botón de reporte de actualización: pide un comentario y lo envía
            binding.btnReport.setOnClickListener {
                showReportDialog()
            }
            
        } else {
            PremiumNotification.show(this, "Error al cargar la información del juego", PremiumNotification.Type.ERROR)
            finish()
        }
    }
    
    /**
     * Limpia recursos cuando se cierra la actividad.
     * Desregistra todos los BroadcastReceivers para evitar memory leaks.
     */
    override fun onDestroy() {
        // super.onDestroy() runs first; the cleanup below still runs after it.
        super.onDestroy()
        
        // Cancelar monitoreo de instalación si está activo
        installJob?.cancel()
        
        // Cerrar dialog si está abierto
        installDialog?.dismiss()
        
        // Desregistrar todos los receivers para evitar memory leaks
        try {
            // All three unregistrations share one try block, so an exception in an earlier one
            // skips the later ones.
            packageChangeReceiver?.let {
                unregisterReceiver(it)
                packageChangeReceiver = null
                SecureLog.d("GameDetails", "✅ PackageChangeReceiver desregistrado")
            }
            
            // Desregistrar receivers de LocalBroadcastManager
            downloadCompleteReceiver?.let {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            }
            downloadCompleteReceiver = null
            
            downloadProgressReceiver?.let {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            }
            downloadProgressReceiver = null
            
        } catch (e: Exception) {
            SecureLog.e("GameDetails", "Error al desregistrar receiver: ${e.message}")
        }
    }
    
    /**
     * Solicita permisos de almacenamiento al usuario.
     * En Android 11+ no se necesita permiso y la descarga empieza directamente.
     */
    internal fun requestStoragePermission() {
        // From API 30 no permission request is made and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startDownload()
        } else {
            // Para Android 10 o inferior, usar el sistema de permisos clásico
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                STORAGE_PERMISSION
            )
        }
    }
    
    /**
     * Callback de solicitud de permisos.
     * Maneja el resultado de la solicitud de permisos al usuario.
     * 
     * @param requestCode Código de la solicitud
     * @param permissions Permisos solicitados
     * @param grantResults Resultado de la solicitud
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        when (requestCode) {
            STORAGE_PERMISSION -> {
                // An empty grantResults array means the request was interrupted, and it is handled
                // as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permisos otorgados, continuar con la descarga
                    SecureLog.d("GameDetails", "✅ Permisos otorgados por el usuario")
                    startDownload()
                } else {
                    // Permisos denegados, mostrar mensaje más informativo
                    SecureLog.e("GameDetails", "❌ Permisos denegados por el usuario")
                    
                    // Mostrar diálogo explicativo
                    val permissionDialog = AlertDialog.Builder(this)
                        .setTitle("Permiso Requerido")
                        .setMessage("Para descargar juegos necesitamos acceso al almacenamiento.\n\nVe a Ajustes → Apps → BrasaVio Store → Permisos y habilita Almacenamiento.")
                        .setPositiveButton("REINTENTAR", GameDetailsDialogClickListener(this, 2))
                        .setNegativeButton("CANCELAR", null)
                        .create()
                    
                    // getButton returns null until the dialog is shown, so the styling has to come
                    // after show().
                    permissionDialog.show()
                    
                    // Estilizar botones para que sean más visibles
                    permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                        setTextColor(Color.WHITE)
                        setBackgroundColor(Color.parseColor("#FF9800"))
                        textSize = 16f
                        setTypeface(typeface, Typeface.BOLD)
                        // These padding values are raw pixels, not dp.
                        setPadding(40, 20, 40, 20)
                    }
                    
                    permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                        setTextColor(Color.WHITE)
                        setBackgroundColor(Color.parseColor("#757575"))
                        textSize = 16f
                        setPadding(40, 20, 40, 20)
                    }
                }
            }
        }
    }
    
    /**
     * Muestra el dialog de instalación en curso e inicia el monitoreo de la instalación.
     */
    internal fun showInstallingDialog() {
        // The previous monitor is cancelled so that only one monitoring job is ever active.
        installJob?.cancel()
        
        installDialog = AlertDialog.Builder(this)
            .setTitle("📲 Instalando...")
            .setMessage("${game.name}\n\n⏳ Esperando confirmación del usuario...\n\nPor favor, confirma la instalación en la pantalla del sistema.")
            .setCancelable(true)
            .setOnDismissListener {
                onInstallDialogClosed()
            }
            .setNegativeButton("CANCELAR", GameDetailsDialogClickListener(this, 3))
            .create()
        installDialog?.show()
        
        installJob = monitorInstallation()
    }
    
    /**
     * Inicia la descarga del juego en el servicio en primer plano.
     */
    internal fun startDownload() {
        // The flag and the disabled button are set before the service starts, so repeated taps
        // cannot queue a second download. The progress text starts at 0%.
        isDownloading = true
        binding.btnAction.isEnabled = false
        binding.btnAction.text = "⬇️ Descargando 0%"
        
        // The history entry is added when the download starts, before its outcome is known.
        DownloadHistoryManager.addDownload(this, game)
        
        lifecycleScope.launch {
            registerDownload(this@GameDetailsActivity)
        }
        
        // La portada solo se envía si no está vacía
        val coverImage = if (!game.cover_image.isBlank()) game.cover_image else null
        
        // Iniciar servicio
        val intent = Intent(this, DownloadForegroundService::class.java).apply {
            action = "com.brasavio.store.START_DOWNLOAD"
            putExtra("apk_url", game.apk_url)
            putExtra("game_name", game.name)
            putExtra("game_version", game.version)
            putExtra("game_id", game.id)
            putExtra("cover_image", coverImage)
        }
        
        // From API 26 a service started from here must go through startForegroundService. The
        // service then has to call startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        PremiumNotification.show(this, "La descarga continúa en segundo plano. Puedes minimizar la app.", PremiumNotification.Type.INFO, "Descarga iniciada")
    }

    /**
     * Acción del botón principal según el estado que muestra updateActionButton.
     */
    internal fun handleMainAction() {
        val expectedPackage = game.package_name.removeSuffix(".mod")
        // Same test as updateActionButton's "🎮 ABRIR JUEGO" label; an outdated MOD falls through
        // to installing the downloaded file or downloading the update.
        val isModCurrent = installedVersion.isNotEmpty() &&
            (game.version.isEmpty() || isSameVersion(installedVersion, game.version))
        when {
            isOriginalInstalled && RootManager.hasRoot() -> DeferredActionRunnable(this, expectedPackage, 0).run()
            isOriginalInstalled -> {
                // Sin archivo descargado, al volver (ResumeStateUpdater) empieza la descarga del MOD;
                // con archivo, checkUninstallResult ofrece instalarlo
                isDownloadQueued = apkFile == null && bundleFile == null
                startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$expectedPackage")))
                if (!isDownloadQueued) lifecycleScope.launchWhenResumed { checkUninstallResult() }
            }
            isGameInstalled && !isOriginalGame && isModCurrent -> DeferredActionRunnable(this, expectedPackage, 0).run()
            bundleFile != null -> lifecycleScope.launch { reinstallGame() }
            apkFile != null -> startApkInstall()
            else -> AlertDialog.Builder(this)
                .setTitle("📥 ${game.name}")
                .setMessage("¿Descargar e instalar ${game.name} v${game.version}?\n\nTamaño: ${binding.tvSize.text}")
                .setPositiveButton("DESCARGAR", GameDetailsDialogClickListener(this, 0))
                .setNegativeButton("CANCELAR", null)
                .show()
        }
    }
    
    /**
     * Abre el instalador del sistema con el APK descargado y espera la confirmación del usuario.
     */
    internal fun startApkInstall() {
        // Without a downloaded APK the main action decides (bundle install or download).
        val file = apkFile ?: return handleMainAction()
        isInstalling = true
        binding.btnAction.isEnabled = false
        binding.btnAction.text = "⏳ ESPERANDO CONFIRMACIÓN..."
        if (ApkInstaller.installApk(this, file)) {
            showInstallingDialog()
        } else {
            isInstalling = false
            updateActionButton()
            binding.btnAction.isEnabled = true
            PremiumNotification.show(this, "No se pudo abrir el instalador", PremiumNotification.Type.ERROR, "Error")
        }
    }
    
    /**
     * Se llama al cerrarse el diálogo de instalación (por el usuario o al terminar).
     */
    internal fun onInstallDialogClosed() {
        SecureLog.d("GameDetails", "📲 Diálogo de instalación cerrado")
        installDialog = null
    }
    
    /**
     * Abre la ficha del juego en Play Store.
     */
    internal fun openPlayStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(game.play_store_url)))
        } catch (e: Exception) {
            SecureLog.e("GameDetails", "❌ Error abriendo Play Store: ${e.message}")
            PremiumNotification.show(this, "No se pudo abrir Play Store", PremiumNotification.Type.ERROR, "Error")
        }
    }
    
    /**
     * Pide un comentario opcional y envía el reporte de actualización (ExportClickListener tipo 2).
     */
    private fun showReportDialog() {
        val input = EditText(this).apply { hint = "Comentario (opcional)" }
        AlertDialog.Builder(this)
            .setTitle("📢 Reportar actualización")
            .setMessage("¿${game.name} necesita una actualización?")
            .setView(input)
            .setPositiveButton("ENVIAR", ExportClickListener(input, this, 2))
            .setNegativeButton("CANCELAR", null)
            .show()
    }

    internal fun updateActionButton() {
        // While an installation waits for the user to confirm, the install flow owns the button
        // text, and this method leaves it alone.
        if (isInstalling) {
            SecureLog.d("GameDetails", "⏳ isInstalling=true → NO actualizar botón")
            return
        }

        // The order of branches sets precedence. An original install outranks everything else, an
        // installed MOD outranks any downloaded file, and a bundle outranks a plain APK. For a
        // MOD, an empty installedVersion shows update, and an empty server version shows open.
        val buttonText = when {
            // hasRoot() is queried again on every refresh.
            isOriginalInstalled && RootManager.hasRoot() -> "🔴 ABRIR CON ROOT"
            isOriginalInstalled -> "⚠️ DESINSTALAR ORIGINAL"
            isGameInstalled && !isOriginalGame -> {
                if (installedVersion.isNotEmpty()) {
                    if (game.version.isNotEmpty()) {
                        if (!isSameVersion(installedVersion, game.version)) {
                            "🔄 ACTUALIZAR"
                        } else {
                            "🎮 ABRIR JUEGO"
                        }
                    } else {
                        "🎮 ABRIR JUEGO"
                    }
                } else {
                    "🔄 ACTUALIZAR"
                }
            }
            bundleFile != null -> "📲 INSTALAR AHORA"
            apkFile != null -> "⚡ INSTALAR"
            else -> "📥 DESCARGAR E INSTALAR"
        }
        
        binding.btnAction.text = buttonText
    }
    
    /**
     * Actualiza el texto y apariencia del botón de toggle de proxy.
     */
    internal fun updateProxyButton() {
        // This can run before onCreate has inflated the binding, so it returns early in that case.
        if (!::binding.isInitialized) return
        
        val expectedPackage = game.package_name.removeSuffix(".mod")
        val hasProxy = expectedPackage.contains("com.dts.freefiremax")
        // It uses the same package test as the toggle's visibility in onCreate, so the button is
        // only restyled when it is shown.
        if (!hasProxy) return
        
        val isProxyEnabled = ProxyPreferences.isProxyEnabled(this)
        
        // Cambiar fondo según estado (activo / inactivo)
        val bgRes = if (isProxyEnabled) {
            R.drawable.bg_button_vpn_on
        } else {
            R.drawable.bg_button_vpn_off
        }
        binding.btnProxyToggle.setBackgroundResource(bgRes)
        
        // Cambiar texto según estado
        binding.btnProxyToggle.text = if (isProxyEnabled) {
            "VPN ✓"
        } else {
            "VPN"
        }
    }

    
    /**
     * Maneja el resultado de actividades lanzadas.
     * - VPN_PERMISSION: resultado de la autorización de VPN
     * - INSTALL_PERMISSION: usuario volvió de permisos especiales
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        when (requestCode) {
            VPN_PERMISSION -> {
                if (resultCode == Activity.RESULT_OK) {
                    VpnFloatingOverlay.onVpnPermissionGranted(this@GameDetailsActivity)
                } else {
                    Toast.makeText(this, "Se necesita permiso VPN para conectar a India", Toast.LENGTH_SHORT).show()
                }
            }
            
            // resultCode is not checked here. The state is re-read instead, whatever the settings
            // screen returned.
            INSTALL_PERMISSION -> {
                lifecycleScope.launch {
                    PackageRefreshTask(this@GameDetailsActivity).run()
                }
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Verificar estado cuando regresa a la pantalla
        lifecycleScope.launch {
            ResumeStateUpdater(this@GameDetailsActivity).run()
        }
    }
    
    /**
     * Guardar estado de la actividad durante cambios de configuración
     * IMPORTANTE: También se llama cuando la app se cierra por el sistema
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // game is uninitialized when onCreate found no JSON and finished. Without this guard,
        // reading it would throw UninitializedPropertyAccessException.
        if (::game.isInitialized) {
            val gameJson = Gson().toJson(game)
            outState.putString("game_json", gameJson)
            SecureLog.d("GameDetails", "💾 Estado guardado - Game: ${game.name}")
        }
    }
}
