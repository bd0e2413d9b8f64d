/*
 * Saves a user before launch, renames them through the profile editor and expects the new name
 * both in SessionManager and on screen, with the toast saying the update stayed local.
 */
package com.galvivo.jaqueline

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The profile edit with no account server: the pom runs this class alone, with GalvivoApi pointed at a closed port. */
@RunWith(RobolectricTestRunner::class)
class ProfileOfflineTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun withoutTheServerTheProfileIsKeptLocally() {
        SessionManager.saveUser(app, User("u9", "Bia", "bia@example.com", ""))
        launch().use {
            rule.onNodeWithText("Ajustes").performClick()
            rule.onNodeWithText("Editar perfil").performClick()
            rule.onNodeWithText("Nome").performTextReplacement("Beatriz")
            rule.onNodeWithText("Salvar Alterações").performClick()
            // This is polled rather than checked once, since the stored name may change only after
            // the click has returned.
            rule.await { SessionManager.getUser(app)?.name == "Beatriz" }
            assertEquals("Atualizado localmente (Sem conexão à Nuvem).", ShadowToast.getTextOfLatestToast())
            // The screen shows the new name, not the one saved before launch.
            rule.onNodeWithText("Beatriz").assertExists()
        }
    }
}
