/*
 * Single shared player that keeps Compose state for the UI and drives one MediaPlayer at a time.
 * playTrack or playTrackByIndex picks a queue entry, and a coroutine fetches lyrics and resolves a
 * stream source (offline file, cached URL or repository call). startInternalPlay then builds a
 * MediaPlayer whose prepared listener starts playback, the position tracker, the service and
 * prefetching. The completion listener calls next, so playback moves on through the queue by
 * itself. loadJob and posJob are cancelled before each relaunch, so one load and one tracker run
 * at once.
 */
package com.galvivo.jaqueline

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AudioPlayer {
    var mediaPlayer: MediaPlayer? = null
    var isPlaying = mutableStateOf(false)
    
    // Estados para feedback de UI
    var isPlayerLoading = mutableStateOf(false)
    var hasError = mutableStateOf(false)
    
    var currentPosition = mutableStateOf(0)
    var duration = mutableStateOf(0)
    
    // Sinal para expandir o player
    var expandPlayerSignal = mutableStateOf(false) 
    var isShuffle = mutableStateOf(false)
    
    var currentTrack = mutableStateOf<Track?>(null)
    var currentQueue = mutableStateOf<List<Track>>(emptyList())
    /**
     * -1 means no track is selected. playTrack can also set -1 when the track is not in the queue,
     * and then playTrackByIndex returns without playing.
     */
    var currentIndex = mutableStateOf(-1)
    private var posJob: Job? = null
    private var loadJob: Job? = null
    
    /**
     * Maps a track id to its resolved stream URL. It is a concurrent map because prefetching
     * writes to it from IO threads while the load coroutine reads it.
     */
    val streamCache = ConcurrentHashMap<String, String>()
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. Main is the default
     * dispatcher, so state writes made outside withContext(IO) happen on the main thread.
     */
    private val playerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private fun startAudioService(context: Context) {
        val intent = Intent(context, AudioService::class.java)
        // From Android O on, a service started this way has to go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
    
    fun toggleShuffle() {
        isShuffle.value = !isShuffle.value
    }

    fun playTrack(context: Context, track: Track, queue: List<Track>) {
        currentQueue.value = queue
        // The queue is replaced even when indexOf returns -1 and nothing plays.
        currentIndex.value = queue.indexOf(track)
        playTrackByIndex(context, currentIndex.value)
    }

    fun playTrackByIndex(context: Context, index: Int) {
        if (index !in currentQueue.value.indices) return
        
        val track = currentQueue.value[index]
        currentIndex.value = index
        currentTrack.value = track
        
        // A newer choice cancels the load still running, so only the current track starts playing.
        loadJob?.cancel()
        loadJob = playerScope.launch {
            try {
                isPlayerLoading.value = true
                hasError.value = false
                
                val lyrics = withContext(Dispatchers.IO) {
                    MusicRepository.fetchLyricsForTrack(track)
                }
                
                val updatedTrack = track.copy(lyrics = lyrics)
                withContext(Dispatchers.Main) { currentTrack.value = updatedTrack }

                // Priorizar arquivo local se existir (Offline First)
                val localFile = File(context.filesDir, "offline_music/${updatedTrack.id}.m4a")
                val streamUrl = if (localFile.exists()) {
                    localFile.absolutePath
                } else {
                    // On a cache hit there is no network call. On a miss, also stores the URL just
                    // fetched.
                    streamCache[updatedTrack.id] ?: withContext(Dispatchers.IO) {
                        MusicRepository.getStreamUrlByTrack(updatedTrack)
                    }.also { streamCache[updatedTrack.id] = it }
                }

                startInternalPlay(context, streamUrl, updatedTrack)
                
            } catch (e: Exception) {
                // A cancellation comes from a newer track choice, so it is rethrown to end quietly
                // with no error state or toast.
                if (e is CancellationException) throw e
                isPlayerLoading.value = false
                hasError.value = true
                Toast.makeText(context, e.message ?: "Erro ao carregar música", Toast.LENGTH_LONG).show()
            }
        }
    }
    
    private fun prefetchNextTracks() {
        if (currentQueue.value.isEmpty()) return
        playerScope.launch(Dispatchers.IO) {
            for (i in 1..2) {
                // The index wraps around the queue. With size 5 and index 4, it prefetches indices
                // 0 and 1. With size 1, both passes hit the same track.
                val nextIdx = (currentIndex.value + i) % currentQueue.value.size
                val nextTrack = currentQueue.value[nextIdx]
                // Prefetch is best effort. A failure is ignored, and playTrackByIndex fetches the
                // URL again on a cache miss.
                if (!streamCache.containsKey(nextTrack.id)) {
                    try {
                        val url = MusicRepository.getStreamUrlByTrack(nextTrack)
                        streamCache[nextTrack.id] = url
                    } catch (e: Exception) { }
                }
            }
        }
    }

    fun next(context: Context) {
        if (currentQueue.value.isEmpty()) return
        // The size > 1 guard matters because with one track every random pick equals the current
        // index and the loop would never end.
        val nextIdx = if (isShuffle.value && currentQueue.value.size > 1) {
            var random: Int
            do { random = currentQueue.value.indices.random() } while (random == currentIndex.value)
            random
        } else {
            (currentIndex.value + 1) % currentQueue.value.size
        }
        playTrackByIndex(context, nextIdx)
    }

    fun prev(context: Context) {
        if (currentQueue.value.isEmpty()) return
        // From index 0 this wraps to the last track.
        val prevIdx = if (currentIndex.value - 1 < 0) currentQueue.value.size - 1 else currentIndex.value - 1
        playTrackByIndex(context, prevIdx)
    }

    private fun startInternalPlay(context: Context, url: String, track: Track) {
        // The previous player is released before a new one is built, so two tracks never play over
        // each other.
        mediaPlayer?.release()
        
        val mp = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build())
            try {
                // Streamed URIs get a User-Agent header. Local paths are passed as they are.
                if (url.startsWith("/")) {
                    setDataSource(url)
                } else {
                    setDataSource(context, Uri.parse(url), 
                        hashMapOf("User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"))
                }
                // Preparation runs asynchronously. Playback starts only in the prepared listener.
                prepareAsync()
                setOnPreparedListener { player ->
                    isPlayerLoading.value = false
                    player.start()
                    AudioPlayer.isPlaying.value = true
                    // MediaPlayer reports milliseconds and the state keeps whole seconds, so
                    // 215000 becomes 215. The same value is written into the track object.
                    AudioPlayer.duration.value = player.duration / 1000
                    track.duration = player.duration / 1000
                    startPositionTracker()
                    startAudioService(context)
                    // Only streamed tracks trigger prefetching of the next two queue entries.
                    if (!url.startsWith("/")) prefetchNextTracks()
                }
                // next follows the shuffle setting and wraps at the end of the queue, so the queue
                // repeats.
                setOnCompletionListener {
                    AudioPlayer.isPlaying.value = false
                    next(context)
                }
                // Tratando erros reais vindos do MediaPlayer
                setOnErrorListener { _, what, extra ->
                    isPlayerLoading.value = false
                    AudioPlayer.isPlaying.value = false
                    hasError.value = true
                    true
                }
            } catch (e: Exception) {
                isPlayerLoading.value = false
                AudioPlayer.isPlaying.value = false
                hasError.value = true
            }
        }
        mediaPlayer = mp
    }

    fun togglePlayPause(context: Context) {
        // Ignored while a track is loading or after an error, when the player may not be ready.
        if (isPlayerLoading.value || hasError.value) return
        
        try {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                    isPlaying.value = false
                    posJob?.cancel()
                } else {
                    it.start()
                    isPlaying.value = true
                    startPositionTracker()
                }
                // Runs after both pause and resume.
                startAudioService(context)
            }
        } catch (e: Exception) {
            isPlaying.value = false
            hasError.value = true
        }
    }

    private fun startPositionTracker() {
        posJob?.cancel()
        posJob = playerScope.launch {
            // The loop stops once isPlaying is false (as after pause or completion) or the job is
            // cancelled. It polls every 500 ms.
            while (isActive && isPlaying.value) {
                try {
                    mediaPlayer?.let { currentPosition.value = it.currentPosition / 1000 }
                } catch (e: Exception) { }
                delay(500) 
            }
        }
    }

    fun seekTo(seconds: Int, context: Context) {
        try {
            // Seconds are turned into milliseconds, so 90 becomes 90000. currentPosition is set at
            // once so the UI does not wait for the next tracker tick.
            mediaPlayer?.seekTo(seconds * 1000)
            currentPosition.value = seconds 
            startAudioService(context)
        } catch (e: Exception) { }
    }
}
