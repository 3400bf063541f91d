/*
 * Plays one video full screen with ExoPlayer, taking the id, type and title from the launching
 * intent. The type chooses a Pixeldrain or YouTube address, and unknown types fall back to the
 * YouTube form. A listener toggles the progress bar and, on a playback error for a YouTube video,
 * hands the address to an external viewer and closes. The player exists only between onStart and
 * onStop: onStop saves the play flag and position and releases it, and onStart rebuilds it from
 * the same extras and seeks back.
 */
package com.brasavio.store.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.brasavio.store.databinding.ActivityVideoPlayerBinding

/**
 * Video Player Activity - Reproductor de videos (YouTube / Pixeldrain)
 */
class VideoPlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVideoPlayerBinding
    /**
     * Null whenever released; every later access uses ?. so callbacks after release do nothing.
     */
    private var player: ExoPlayer? = null
    /**
     * Together with playWhenReady, this carries playback state from onStop to the next
     * initializePlayer; a first start begins at 0 and plays.
     */
    private var playbackPosition: Long = 0
    private var playWhenReady = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Modo fullscreen
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )

        // Mantener pantalla encendida
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val videoId = intent.getStringExtra("video_id")
        val videoType = intent.getStringExtra("video_type") ?: "youtube"
        // The title is only written to the log.
        val title = intent.getStringExtra("title")

        Log.d("VideoPlayer", "🎬 Reproduciendo: $title")
        Log.d("VideoPlayer", "📹 Tipo: $videoType | ID: $videoId")

        // A null or empty id closes the screen before the close button or player is set up.
        if (videoId.isNullOrEmpty()) {
            Log.e("VideoPlayer", "❌ No se proporcionó video_id")
            finish()
            return
        }

        // Listener del botón para cerrar
        binding.actionButton.setOnClickListener {
            finish()
        }

        initializePlayer(videoId, videoType)
    }

    private fun initializePlayer(videoId: String, videoType: String) {
        // also binds the new player to the view before the builder result is stored in player.
        player = ExoPlayer.Builder(this)
            .build()
            .also { exoPlayer ->
                binding.playerView.player = exoPlayer
                // Construir URL según el tipo de servidor
                val videoUrl = when (videoType) {
                    "pixeldrain" -> "https://pixeldrain.com/api/file/$videoId"
                    "youtube" -> "https://www.youtube.com/watch?v=$videoId"
                    else -> {
                        Log.e("VideoPlayer", "❌ Tipo de video desconocido: $videoType")
                        "https://www.youtube.com/watch?v=$videoId"
                    }
                }
                Log.d("VideoPlayer", "🌐 URL: $videoUrl")

                val mediaItem = MediaItem.Builder()
                    .setUri(Uri.parse(videoUrl))
                    .build()

                // Replaces any playlist with this single item.
                exoPlayer.setMediaItems(listOf(mediaItem))
                exoPlayer.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_IDLE -> Log.d("VideoPlayer", "💤 Idle")
                            Player.STATE_BUFFERING -> {
                                Log.d("VideoPlayer", "⏳ Cargando...")
                                // Buffering shows the spinner and READY hides it; the error path
                                // below also hides it.
                                binding.progressBar.visibility = View.VISIBLE
                            }
                            Player.STATE_READY -> {
                                Log.d("VideoPlayer", "✅ Listo para reproducir")
                                binding.progressBar.visibility = View.GONE
                            }
                            Player.STATE_ENDED -> {
                                Log.d("VideoPlayer", "🏁 Reproducción finalizada")
                            }
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        Log.e("VideoPlayer", "❌ Error: ${error.message}")
                        binding.progressBar.visibility = View.GONE
                        
                        // Si YouTube no permite streaming directo, usar navegador como alternativa
                        if (videoType == "youtube") {
                            Log.d("VideoPlayer", "🌐 YouTube no permite streaming directo, abriendo navegador...")
                            // videoType is "youtube" inside this branch, so this yields the watch
                            // address.
                            val youtubeUrl = when (videoType) {
                                "pixeldrain" -> "https://pixeldrain.com/u/$videoId"
                                "youtube" -> "https://www.youtube.com/watch?v=$videoId"
                                else -> "https://www.youtube.com/watch?v=$videoId"
                            }
                            // ACTION_VIEW lets the system pick an app for the address;
                            // startActivity throws ActivityNotFoundException if no app can handle
                            // it.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl))
                            startActivity(intent)
                            finish()
                        }
                    }
                })

                exoPlayer.playWhenReady = playWhenReady
                // Seeks to the saved position within item 0, the only item, before prepare so
                // loading starts there.
                exoPlayer.seekTo(exoPlayer.currentMediaItemIndex, playbackPosition)
                exoPlayer.prepare()
            }
    }

    /**
     * Right after onCreate the player already exists and this is skipped; after onStop it is null
     * and is rebuilt. With no video_id it returns without a player.
     */
    override fun onStart() {
        super.onStart()
        if (player == null) {
            val videoId = intent.getStringExtra("video_id") ?: return
            val videoType = intent.getStringExtra("video_type") ?: "youtube"
            initializePlayer(videoId, videoType)
        }
    }

    /**
     * The flag and position are read before release, because the reference is dropped right after.
     */
    override fun onStop() {
        super.onStop()
        player?.let {
            playWhenReady = it.playWhenReady
            playbackPosition = it.currentPosition
            it.release()
        }
        player = null
    }
    
    override fun onResume() {
        super.onResume()
        // Forces playback on at every resume, whatever flag was restored.
        player?.playWhenReady = true
    }
    
    override fun onPause() {
        super.onPause()
        // onPause runs before onStop, so the flag onStop saves is false; the rebuilt player starts
        // paused until onResume sets it back to true.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Normally the player is already null after onStop, so this only releases one that is
        // still alive.
        player?.let {
            playWhenReady = it.playWhenReady
            playbackPosition = it.currentPosition
            it.release()
        }
        player = null
    }
}
