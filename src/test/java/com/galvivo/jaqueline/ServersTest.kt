/*
 * Calls MusicRepository and GalvivoApi directly, with no activity, and pins the search ordering,
 * the stream link fallback, lyric timing and the account round trip.
 */
package com.galvivo.jaqueline

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's server calls against the stubs. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    /**
     * Builds a Track with an empty fourth field; duration defaults to 0, which the lyric test
     * treats as no duration.
     */
    private fun track(id: String, title: String, artist: String, duration: Int = 0) = Track(id, title, artist, "", duration = duration)

    @Test
    fun searchFindsCatalogTracksAndAddsTheSuffixUnlessTheQueryIsGospel() = runBlocking {
        // "Harpa piano" gets " gospel official audio": the Quarteto Gospel tracks come too, after the best match
        val withSuffix = MusicRepository.searchYoutubeTracks("Harpa piano").map { it.title }
        // The best match comes first even when the suffix pulls in other tracks.
        assertEquals("Hinos Clássicos ao Piano", withSuffix.first())
        assertTrue("Rio de Paz" in withSuffix)
        // "louvor" keeps the query as it is
        val asIs = MusicRepository.searchYoutubeTracks("Harpa piano louvor").map { it.title }
        // Exactly these two titles, in this order, so no suffix tracks were added.
        assertEquals(listOf("Hinos Clássicos ao Piano", "Grande é o Senhor"), asIs)
    }

    @Test
    fun streamLinkComesFromTheServerAndAnUnknownIdFallsBack() = runBlocking {
        assertEquals("http://127.0.0.1:8003/audio/r10d3p4z000.wav", MusicRepository.getStreamUrlByTrack(track("r10d3p4z000", "Rio de Paz", "Quarteto Gospel")))
        // An id the server does not know gives a fallback link built from the id rather than an
        // exception.
        assertEquals("https://vid.puffyan.us/latest_version?id=nope&itag=140", MusicRepository.getStreamUrlByTrack(track("nope", "x", "y")))
    }

    @Test
    fun lyricsAreSyncedInTimeOrderOrPlainSpreadOverTheDuration() = runBlocking {
        val synced = MusicRepository.fetchLyricsForTrack(track("gr4nd30s3nh", "Grande é o Senhor (Ao Vivo)", "Coral Louvor"))
        // Synced lines become whole-second times in time order.
        assertEquals(listOf(0, 15, 31, 47), synced.map { it.time })
        assertEquals("Grande é o Senhor e mui digno", synced[0].text)
        val plain = MusicRepository.fetchLyricsForTrack(track("h1n0v1t0r1a", "Hino da Vitória", "Banda Adoração", duration = 180))
        // Four plain lines over 180 seconds come out 180 / 4 = 45 seconds apart.
        assertEquals(listOf(0, 45, 90, 135), plain.map { it.time })
        // without a duration, 240 seconds are assumed
        assertEquals(listOf(0, 60, 120, 180), MusicRepository.fetchLyricsForTrack(track("h1n0v1t0r1a", "Hino da Vitória", "Banda Adoração")).map { it.time })
    }

    @Test
    fun registerThenLoginGivesTheUserAndAWrongPasswordThrows() = runBlocking {
        val email = "ana${System.nanoTime()}@example.com"
        val registered = GalvivoApi.register("Ana", email, "segredo", "")
        // Login returns a User equal to the one registration gave.
        assertEquals(registered, GalvivoApi.login(email, "segredo"))
        // A wrong password makes login throw, which runCatching turns into a failure.
        assertFalse(runCatching { GalvivoApi.login(email, "errada") }.isSuccess)
    }
}
