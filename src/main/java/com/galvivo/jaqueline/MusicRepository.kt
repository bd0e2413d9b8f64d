/*
 * Searches for tracks, resolves stream links, saves audio for offline play and fetches and parses
 * lyrics. Three Retrofit clients share one OkHttpClient, and each base URL can be overridden
 * through a system property. Search turns loosely shaped JSON into Track objects. A track's id
 * then drives stream resolution, which the offline download reuses unless AudioPlayer.streamCache
 * already holds a link. Lyrics use the track's title, artist and duration. Most failures become an
 * empty list or a false callback, but stream resolution rethrows.
 */
package com.galvivo.jaqueline

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object MusicRepository {
    /**
     * Shared by all three API clients and by the direct audio download, so the 15-second connect
     * and read limits apply everywhere.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit needs a base URL ending in "/", including any value supplied through the property.
     */
    private val searchApi = Retrofit.Builder()
        .baseUrl(System.getProperty("galvivo.search.url", "http://203.0.113.10:8000/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SearchApiService::class.java)

    private val downloadApi = Retrofit.Builder()
        .baseUrl(System.getProperty("galvivo.download.url", "http://203.0.113.10:8003/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DownloadApiService::class.java)

    private val lrclibApi = Retrofit.Builder()
        .baseUrl(System.getProperty("galvivo.lyrics.url", "https://lrclib.net/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LrcLibApi::class.java)

    /**
     * Unless the lowercased query already contains "gospel", "louvor" or "ador", it is widened;
     * for example "hillsong" becomes "hillsong gospel official audio". Any exception, such as a
     * network error, yields an empty list.
     */
    suspend fun searchYoutubeTracks(query: String, maxResults: Int = 20): List<Track> = withContext(Dispatchers.IO) {
        try {
            var finalQuery = query
            if (!query.lowercase().contains("gospel") && !query.lowercase().contains("louvor") && !query.lowercase().contains("ador")) {
                finalQuery += " gospel official audio"
            }
            val response = searchApi.searchYoutube(finalQuery)
            val results = ArrayList<Track>()

            // The backend's reply may be a bare array or an object holding the array under "data",
            // "items" or "results", checked in that order.
            val items: com.google.gson.JsonArray? = when {
                response.isJsonArray -> response.asJsonArray
                response.isJsonObject && response.asJsonObject.has("data") -> response.asJsonObject.getAsJsonArray("data")
                response.isJsonObject && response.asJsonObject.has("items") -> response.asJsonObject.getAsJsonArray("items")
                response.isJsonObject && response.asJsonObject.has("results") -> response.asJsonObject.getAsJsonArray("results")
                else -> null
            }

            if (items == null) return@withContext emptyList()

            // Returns at most maxResults tracks; zero or a negative value gives an empty list.
            for (i in 0 until minOf(maxResults, items.size())) {
                // A non-object entry throws here, and the catch below turns the whole search into
                // an empty list.
                val obj = items[i].asJsonObject
                var vid = obj.get("id")?.asString ?: obj.get("videoId")?.asString
                if (vid == null) {
                    val urlStr = obj.get("url")?.asString
                    if (urlStr != null) {
                        vid = urlStr.replace("https://www.youtube.com/watch?v=", "").split("&")[0]
                    }
                }
                if (vid == null) continue

                // &amp; is decoded last, so "&amp;quot;" ends up as the literal text "&quot;"
                // rather than a quote mark.
                var rawTitle = obj.get("title")?.asString?.replace("&quot;", "\"")?.replace("&#39;", "'")?.replace("&amp;", "&") ?: "Desconhecido"
                // The first present field wins; "YouTube" is the last resort.
                var channel = obj.get("artist")?.asString ?: obj.get("uploader")?.asString ?: obj.get("channelTitle")?.asString ?: obj.get("author")?.asString ?: "YouTube"
                
                // When no image field exists, a thumbnail URL is built from the video id.
                var thumb = obj.get("cover")?.asString ?: obj.get("thumbnail")?.asString ?: obj.get("image")?.asString ?: "https://img.youtube.com/vi/$vid/hqdefault.jpg"

                results.add(Track(id = vid, title = rawTitle, artist = channel, cover = thumb, source = "youtube"))
            }
            results
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Asks the download backend for a link to the track's watch URL and uses it only when
     * is_success is true and the link is non-empty. Any exception is rethrown with its message
     * wrapped, so callers must catch it.
     */
    suspend fun getStreamUrlByTrack(track: Track): String = withContext(Dispatchers.IO) {
        try {
            val youtubeUrl = "https://www.youtube.com/watch?v=${track.id}"
            val resp = downloadApi.getStreamLink(NodeDownloadRequest(url = youtubeUrl))
            if (resp.is_success && !resp.link.isNullOrEmpty()) {
                return@withContext resp.link
            }
            // Sem link válido do servidor, usamos uma instância Invidious
            "https://vid.puffyan.us/latest_version?id=${track.id}&itag=140"
        } catch (e: Exception) {
            throw Exception("A música falhou na extração. (${e.message})")
        }
    }

    fun downloadTrackForOffline(context: Context, track: Track, onComplete: (Boolean) -> Unit) {
        // Runs in its own IO scope, detached from the caller's lifecycle. onComplete is called on
        // the main thread with true or false.
        kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
            try {
                val streamUrl = AudioPlayer.streamCache[track.id] ?: getStreamUrlByTrack(track)
                
                val offlineDir = java.io.File(context.filesDir, "offline_music")
                if (!offlineDir.exists()) offlineDir.mkdirs()
                
                val file = java.io.File(offlineDir, "${track.id}.m4a")
                // Canonical paths catch ids such as "../x", which would resolve outside
                // offline_music. Such ids are rejected and reported as false.
                if (!file.canonicalPath.startsWith(offlineDir.canonicalPath + java.io.File.separator)) {
                    throw IllegalArgumentException("ID de faixa inválido")
                }
                
                val request = Request.Builder().url(streamUrl).build()
                val response = okHttpClient.newCall(request).execute()
                // An error status such as 403 or 404 is a failed download, not the audio.
                if (!response.isSuccessful) { response.close(); throw java.io.IOException("HTTP ${response.code}") }
                
                // Writes the audio to "<id>.m4a", replacing any earlier file for the same track.
                response.body?.byteStream()?.use { inputStream ->
                    file.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                
                // The track is recorded as offline only after the copy step finishes.
                SessionManager.saveOfflineTrack(context, track)
                withContext(Dispatchers.Main) { onComplete(true) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onComplete(false) }
            }
        }
    }


    suspend fun fetchLyricsForTrack(track: Track): List<LyricLine> {
        return try {
            // Remove [namoro], (video oficial) etc do título para aumentar taxa de sucesso na API
            val cleanTitle = track.title.replace(Regex("(?i)\\s*\\(.*?\\)"), "").trim()
            val cleanTitle2 = cleanTitle.replace(Regex("(?i)\\s*\\[.*?\\]"), "").trim()
            val queryStr = "${track.artist} $cleanTitle2"
            val response = lrclibApi.search(queryStr)
            
            // Procurar a primeira resposta que possua a letra sincronizada
            val bestMatch = response.firstOrNull { !it.syncedLyrics.isNullOrEmpty() } 
                ?: response.firstOrNull { !it.plainLyrics.isNullOrEmpty() }

            if (bestMatch != null) {
                if (!bestMatch.syncedLyrics.isNullOrEmpty()) {
                    parseLrc(bestMatch.syncedLyrics)
                } else if (!bestMatch.plainLyrics.isNullOrEmpty()) {
                    parsePlainLyrics(bestMatch.plainLyrics, track.duration)
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Spreads the non-blank lines evenly over the duration in whole seconds, using 240 when the
     * duration is not positive. For example, 200 seconds and 7 lines give 28 per line, so times
     * run 0, 28, …, 168. An empty text gives an empty list, and coerceAtLeast prevents a division
     * by zero.
     */
    private fun parsePlainLyrics(plainLyrics: String, duration: Int): List<LyricLine> {
        val lines = plainLyrics.split("\n").filter { it.trim().isNotEmpty() }
        val safeDuration = if (duration > 0) duration else 240
        val timePerLine = safeDuration / lines.size.coerceAtLeast(1)
        
        return lines.mapIndexed { index, text ->
            LyricLine(time = index * timePerLine, text = text)
        }
    }

    private fun parseLrc(lrc: String): List<LyricLine> {
        val lines = mutableListOf<LyricLine>()
        // Only the first timestamp on a line is read, and its fractional part is dropped, so
        // "[01:05.80]Hello" gives time 65. Lines without a fraction or with blank text are
        // skipped.
        val regex = Regex("""\[(\d+):(\d+)\.\d+\](.*)""")
        
        for (line in lrc.split("\n")) {
            val match = regex.find(line)
            if (match != null) {
                val min = match.groupValues[1].toInt()
                val sec = match.groupValues[2].toInt()
                val lyricText = match.groupValues[3].trim()
                if (lyricText.isNotEmpty()) {
                    lines.add(LyricLine(time = min * 60 + sec, text = lyricText))
                }
            }
        }
        // Sorting puts the lines in playback order even when the source lines are out of order.
        return lines.sortedBy { it.time }
    }
}
