/*
 * Drives MainActivity under Robolectric and checks both the visible nodes and the state
 * AudioPlayer exposes statically: its queue, its playing and error flags, its stream cache and its
 * media player. Because that state is reachable without an activity, one test sets up the queue
 * and cache directly, and another starts AudioService on its own to inspect its notification.
 */
package com.galvivo.jaqueline

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Home playlists, search, playback, the full player, shared links and closing, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = giveMediaToPlayer()

    @Test
    fun homePlaylistLoadsItsTracksPlaysFromTheFirstAndGoesBack() {
        launch().use {
            rule.onNodeWithText("Louvor e Adoração").performClick()
            rule.waitFor("Manhã de Adoração")
            // the header's buttons: back, share, then the round play button
            val headerButtons = rule.onAllNodes(inList(hasClickAction()))
            // Index 2 is the play button only while the header keeps that button order.
            headerButtons[2].performClick()
            rule.await { playing("Grande é o Senhor") }
            // The queue is the whole playlist in its order, started from its first track.
            assertEquals(listOf("Grande é o Senhor", "Hino da Vitória", "Manhã de Adoração"), AudioPlayer.currentQueue.value.map { it.title })
            headerButtons[0].performClick()
            rule.waitFor("Harmonia")
        }
    }

    @Test
    fun searchShowsResultsAndKeepsOnlyLongQueries() {
        launch().use {
            rule.search("Harpa piano")
            rule.waitFor("Hinos Clássicos ao Piano")
            rule.onNodeWithText("harpa piano").assertExists()
            // two characters: searched, but neither last search nor history
            rule.search("Ri")
            // Wait until the earlier results are gone, so the checks below see the two-letter
            // search's results.
            rule.await { rule.onAllNodes(hasText("Hinos Clássicos ao Piano")).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Rio de Paz").assertExists()
            // The last search keeps the typed case while the history stores lowercase, and neither
            // took the two-letter query.
            assertEquals("Harpa piano", SessionManager.getLastSearch(app))
            assertEquals(listOf("harpa piano"), SessionManager.getSearchHistory(app))
        }
    }

    @Test
    fun tappingATrackPlaysItAndNextAndPreviousWrap() {
        launch().use {
            rule.play("Quarteto", "Manhã de Adoração")
            // The queue is the two tracks from the search results, with the tapped one at index 0.
            assertEquals(listOf("Manhã de Adoração", "Rio de Paz"), AudioPlayer.currentQueue.value.map { it.title })
            rule.onNode(hasClickAction() and hasAnyDescendant(hasContentDescription("Pausar"))).performClick()
            rule.onNodeWithContentDescription("Anterior").performClick()
            // From index 0 of two tracks, Previous wraps to index 1.
            rule.await { playing("Rio de Paz") }
            rule.onNodeWithContentDescription("Próxima").performClick()
            // From index 1, the last, Next wraps back to index 0.
            rule.await { playing("Manhã de Adoração") }
            rule.onAllNodesWithContentDescription("Pausar").onLast().performClick()
            assertFalse(AudioPlayer.isPlaying.value)
        }
    }

    @Test
    fun aTrackChosenWhileAnotherLoadsIsTheOneThatPlays() {
        val first = Track("h1n0v1t0r1a", "Hino da Vitória", "Banda Adoração", "")
        val second = Track("r10d3p4z000", "Rio de Paz", "Quarteto Gospel", "")
        // the first load still has its stream link to fetch when the second, whose link is cached, starts
        AudioPlayer.streamCache.remove(first.id)
        AudioPlayer.streamCache[second.id] = "http://127.0.0.1:8003/audio/${second.id}.wav"
        AudioPlayer.currentQueue.value = listOf(first, second)
        AudioPlayer.playTrackByIndex(app, 0)
        // Idling the main looper lets the first load start before the second is requested.
        shadowOf(Looper.getMainLooper()).idle()
        AudioPlayer.playTrackByIndex(app, 1)
        val end = System.currentTimeMillis() + 3_000
        // Runs the main looper for three seconds in 20 ms steps so the first track's link fetch
        // can finish; the test passes only if that late result does not replace the second track.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(playing("Rio de Paz"))
        assertFalse(AudioPlayer.hasError.value)
    }

    @Test
    fun notificationTapOpensTheFullPlayerWithTheLyricLine() {
        launch().use { rule.play("Coral Louvor", "Grande é o Senhor") }
        // The service is built and started directly after the activity has closed, and it reads
        // the track AudioPlayer still reports.
        val service = Robolectric.buildService(AudioService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Grande é o Senhor", notification.extras.getString(Notification.EXTRA_TITLE))
        // Relaunches with the intent stored in the notification's PendingIntent, which must open
        // the full player showing the first lyric line and the vinyl disc.
        launch(shadowOf(notification.contentIntent).savedIntent).use {
            rule.waitFor("Grande é o Senhor e mui digno")
            rule.onNodeWithContentDescription("Disco de vinil").assertExists()
        }
    }

    @Test
    fun sharedLinkOpensThePlaylistFromTheServerAndOtherHostsDoNothing() {
        runBlocking {
            val owner = GalvivoApi.register("Rui", "rui${System.nanoTime()}@example.com", "x", "")
            // The playlist is saved on the server, with its tracks as a Gson JSON array, before
            // any activity starts.
            GalvivoApi.savePlaylist("pl_link", owner.id, "Partilhada", "", Gson().toJson(listOf(Track("r10d3p4z000", "Rio de Paz", "Quarteto Gospel", ""))))
        }
        val link = { host: String -> Intent(Intent.ACTION_VIEW, Uri.parse("https://$host/playlist/pl_link"), app, MainActivity::class.java) }
        launch(link("player.example")).use {
            rule.waitFor("Partilhada")
            rule.onNodeWithText("Rio de Paz").assertExists()
            // Once the playlist has opened, the pending deep link playlist is cleared.
            assertNull(AppState.deepLinkPlaylist.value)
        }
        launch(link("other.example")).use {
            // A link on another host leaves the home screen showing and nothing pending.
            rule.onNodeWithText("Harmonia").assertExists()
            assertNull(AppState.deepLinkPlaylist.value)
        }
    }

    @Test
    fun recreatingKeepsThePlayerAndClosingReleasesItAndStopsTheService() {
        // Launched without use so the scenario can be recreated and then closed partway through.
        val scenario = launch()
        rule.play("Coral Louvor", "Grande é o Senhor")
        // The player is kept in a local because closing sets AudioPlayer.mediaPlayer to null.
        val player = AudioPlayer.mediaPlayer!!
        // a configuration change recreates the activity and the music goes on
        scenario.recreate()
        assertTrue(playing("Grande é o Senhor"))
        assertNull(shadowOf(app).nextStoppedService)
        scenario.close()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertNull(AudioPlayer.mediaPlayer)
        // Closing releases the player to its END state and stops AudioService.
        assertEquals(AudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
