/*
 * Runs each flow in MainActivity under Robolectric and checks the state stored by SessionManager
 * as well as the screen, so a change that updates only one of them fails. setUp calls
 * giveMediaToPlayer before every test. The playlist test also reads back from the server through
 * GalvivoApi, and the download test swaps stream links in AudioPlayer.streamCache.
 */
package com.galvivo.jaqueline

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Likes, custom playlists and offline tracks through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * The rule starts no activity itself; each test launches one, and use closes it when the block
     * ends, even after a failed assertion.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = giveMediaToPlayer()

    @Test
    fun likedTracksAreCountedInTheLibraryAndUnlikingOneTakesItOut() {
        launch().use {
            rule.search("Quarteto")
            rule.waitFor(inList(hasText("Rio de Paz")))
            // Taking the first "Curtir" node twice likes two different rows only because a liked
            // row loses that description, and the two likes give the "2 músicas" count.
            repeat(2) { rule.onAllNodes(inList(hasContentDescription("Curtir")))[0].performClick() }
            rule.onNodeWithText("Biblioteca").performClick()
            rule.waitFor("2 músicas")
            rule.onAllNodes(inList(hasContentDescription("Descurtir")))[0].performClick()
            rule.waitFor("1 músicas")
            // The stored likes must shrink too, not only the count on screen.
            assertEquals(1, SessionManager.getLikedTracks(app).size)
        }
    }

    @Test
    fun newPlaylistIsListedAndSavedOnTheServerThenDeleted() {
        // The nanoTime suffix gives each run an unused email, so registration never hits an
        // address left from an earlier run.
        val owner = runBlocking { GalvivoApi.register("Eva", "eva${System.nanoTime()}@example.com", "x", "") }
        SessionManager.saveUser(app, owner)
        launch().use {
            rule.search("Rio de Paz")
            rule.waitFor(inList(hasText("Rio de Paz")))
            rule.onAllNodes(inList(hasContentDescription("Adicionar à playlist")))[0].performClick()
            rule.onNodeWithText("Criar").performClick()
            // An empty name is refused with a toast and stores nothing.
            assertEquals("Dê um nome à playlist.", ShadowToast.getTextOfLatestToast())
            assertTrue(SessionManager.getCustomPlaylists(app).isEmpty())
            rule.onNodeWithText("Nova playlist").performTextInput("Domingo")
            rule.onNodeWithText("Criar").performClick()
            val id = SessionManager.getCustomPlaylists(app).keys.single()
            assertTrue(id.startsWith("pl_"))
            // runCatching and getOrNull turn a failed fetch into false, so await keeps polling
            // until the server's copy lists the added track id.
            rule.await { runCatching { runBlocking { GalvivoApi.getPlaylist(id) } }.getOrNull()?.tracks?.contains("r10d3p4z000") == true }
            rule.onNodeWithText("Biblioteca").performClick()
            rule.onNodeWithText("Domingo").performClick()
            rule.waitFor(inList(hasText("Rio de Paz")))
            rule.onNodeWithContentDescription("Apagar Playlist").performClick()
            // Deleting goes back to the library screen, and the playlist must then be gone from
            // the screen and from SessionManager.
            rule.waitFor("Sua Estante")
            rule.onNodeWithText("Domingo").assertDoesNotExist()
            assertTrue(SessionManager.getCustomPlaylists(app).isEmpty())
        }
    }

    @Test
    fun downloadWritesTheFileThatPlaysOfflineAndRemoveDeletesBoth() {
        val file = File(app.filesDir, "offline_music/r10d3p4z000.m4a")
        launch().use {
            rule.play("Rio de Paz", "Rio de Paz")
            rule.onNode(hasClickAction() and hasAnyDescendant(hasContentDescription("Pausar"))).performClick()
            // a stream link the server no longer serves: its 404 page is not kept as the track
            AudioPlayer.streamCache["r10d3p4z000"] = "http://127.0.0.1:8003/audio/expirado.wav"
            rule.onNodeWithContentDescription("Descarregar").performClick()
            rule.await { ShadowToast.getTextOfLatestToast() == "Não foi possível descarregar a música." }
            // A failed download leaves neither a file nor an offline entry.
            assertFalse(file.exists() || SessionManager.getOfflineTracks(app).containsKey("r10d3p4z000"))
            // With the entry gone, the next attempt no longer takes its link from the cache.
            AudioPlayer.streamCache.remove("r10d3p4z000")
            rule.onNodeWithContentDescription("Descarregar").performClick()
            rule.await { SessionManager.getOfflineTracks(app).containsKey("r10d3p4z000") }
            // 44 + 8000 × 210 = 1,680,044 bytes, the whole body, so a truncated write fails here.
            assertEquals(44L + 8000 * 210, file.length())
            rule.onNodeWithContentDescription("Fechar").performClick()
            rule.onNodeWithText("Biblioteca").performClick()
            rule.waitFor("Descarregadas (Sem Internet)")
            rule.onNode(inList(hasText("Rio de Paz"))).performClick()
            // Playing from the library must set the player's data source to the local file path,
            // not to a stream link.
            rule.await { shadowOf(AudioPlayer.mediaPlayer).dataSource == DataSource.toDataSource(file.absolutePath) }
            rule.onNodeWithContentDescription("Remover").performClick()
            // Removing deletes the file, and with no offline tracks left the offline section
            // disappears.
            rule.await { !file.exists() }
            rule.onNodeWithText("Descarregadas (Sem Internet)").assertDoesNotExist()
        }
    }
}
