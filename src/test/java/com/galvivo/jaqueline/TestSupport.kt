/*
 * Helpers for Robolectric and Compose UI tests that launch MainActivity, fake the device's media
 * and drive search and playback through the screen. Every wait goes through await, a polling loop
 * with a fixed deadline. play chains the steps: search, wait for the title in the list, tap it,
 * then await playing, which reads the shared AudioPlayer state.
 */
package com.galvivo.jaqueline

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowMediaPlayer

val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

/**
 * The default intent targets MainActivity from the application context; pass another intent to
 * launch with extras.
 */
fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> = ActivityScenario.launch(intent)

/** The device's player under Robolectric: every source is a 200 s track that prepares at once. */
fun giveMediaToPlayer() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200_000, 0) }

/** Idles the main looper, where AudioPlayer's coroutines resume, until the condition holds. */
fun ComposeTestRule.await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // Idling first means the condition sees finished composition and main-looper work, and a
        // condition that already holds returns without sleeping.
        waitForIdle()
        if (condition()) return
        // check throws IllegalStateException, so the test fails once the deadline passes without
        // the condition holding.
        check(System.currentTimeMillis() < end) { "condition not met in 15 s" }
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) = await { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitFor(text: String) = waitFor(hasText(text))

fun ComposeTestRule.search(query: String) {
    onNodeWithText("Buscar").performClick()
    // onNode needs exactly one text field on screen, or it fails.
    onNode(hasSetTextAction()).performTextReplacement(query)
    onNodeWithContentDescription("Buscar").performClick()
}

/** True once that track is the current one and the device's player has started it. */
fun playing(title: String) = AudioPlayer.currentTrack.value?.title == title && runCatching { AudioPlayer.mediaPlayer?.isPlaying }.getOrNull() == true

/** A node in the screen's list, not in the mini player. */
fun inList(matcher: SemanticsMatcher) = matcher and hasAnyAncestor(hasScrollAction())

/** Searches, taps the result with that title and waits until it plays. */
fun ComposeTestRule.play(query: String, title: String) {
    search(query)
    waitFor(inList(hasText(title)))
    // waitFor only shows that a match exists, while onNode needs exactly one, so a title listed
    // twice fails here.
    onNode(inList(hasText(title))).performClick()
    await { playing(title) }
}
