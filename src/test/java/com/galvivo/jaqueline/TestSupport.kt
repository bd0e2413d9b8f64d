package com.galvivo.jaqueline

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowMediaPlayer

val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> = ActivityScenario.launch(intent)

/** The device's player under Robolectric: every source is a 200 s track that prepares at once. */
fun giveMediaToPlayer() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200_000, 0) }

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) = waitUntilAtLeastOneExists(matcher, 15_000)

fun ComposeTestRule.waitFor(text: String) = waitFor(hasText(text))

fun ComposeTestRule.waitUntil(condition: () -> Boolean) = waitUntil(15_000, condition)

fun ComposeTestRule.search(query: String) {
    onNodeWithText("Buscar").performClick()
    onNodeWithText("Músicas, artistas…", useUnmergedTree = true).assertExists()
    onAllNodesWithText(SessionManager.getLastSearch(app))[0].performTextReplacement(query)
    onNodeWithContentDescription("Buscar").performClick()
}

/** Searches, taps the result with that title and waits until it plays. */
fun ComposeTestRule.play(query: String, title: String) {
    search(query)
    waitFor(title)
    onNodeWithText(title).performClick()
    waitUntil { AudioPlayer.currentTrack.value?.title == title && AudioPlayer.isPlaying.value }
}
