/*
 * Exercises sign-up, sign-out, sign-in, a profile rename and the player style choice through
 * MainActivity, checking SessionManager, the server and the screen after each step. Each account
 * uses a fresh email, so runs never reuse one.
 */
package com.galvivo.jaqueline

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Account and settings through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun signUpAndSignInByTheFormsAndAWrongPasswordIsRefused() {
        val email = "lia${System.nanoTime()}@example.com"
        launch().use {
            rule.onNodeWithText("Ajustes").performClick()
            rule.onNodeWithText("Criar uma conta").performClick()
            rule.onNodeWithText("Nome").performTextInput("Lia")
            rule.onNodeWithText("E-mail").performTextInput(email)
            rule.onNodeWithText("Senha").performTextInput("certa")
            rule.onNodeWithText("Criar conta").performClick()
            // "Sair" appears once an account is signed in, so waiting for it marks a finished
            // sign-up or sign-in.
            rule.waitFor("Sair")
            rule.onNodeWithText("Sair").performClick()
            // Signing out clears the stored user.
            assertNull(SessionManager.getUser(app))
            rule.onNodeWithText("Já tenho conta").performClick()
            // The email is never typed again, so signing in relies on the form still holding the
            // address from sign-up.
            rule.onNodeWithText("Senha").performTextReplacement("errada")
            rule.onNodeWithText("Entrar").performClick()
            rule.await { ShadowToast.getTextOfLatestToast() == "E-mail ou senha incorretos." }
            // A refused password stores no user.
            assertNull(SessionManager.getUser(app))
            rule.onNodeWithText("Senha").performTextReplacement("certa")
            rule.onNodeWithText("Entrar").performClick()
            rule.waitFor("Sair")
            rule.onNodeWithText("Início").performClick()
            // The home greeting then uses the signed-in name.
            rule.waitFor("Olá, Lia \ud83d\ude4c")
        }
    }

    @Test
    fun newNameReachesTheServerAndTheGreeting() {
        val email = "teo${System.nanoTime()}@example.com"
        // The account is registered and saved before launch, so the activity starts signed in.
        SessionManager.saveUser(app, runBlocking { GalvivoApi.register("Teo", email, "x", "") })
        launch().use {
            rule.onNodeWithText("Ajustes").performClick()
            rule.onNodeWithText("Editar perfil").performClick()
            rule.onNodeWithText("Nome").performTextReplacement("Teodoro")
            rule.onNodeWithText("Salvar Alterações").performClick()
            rule.await { SessionManager.getUser(app)?.name == "Teodoro" }
            // the empty password was not sent, so the old one still signs in
            assertEquals("Teodoro", runBlocking { GalvivoApi.login(email, "x") }.name)
            rule.onNodeWithText("Início").performClick()
            // The greeting follows the new name.
            rule.waitFor("Olá, Teodoro \ud83d\ude4c")
        }
    }

    @Test
    fun modernStyleSurvivesARestartAndChangesTheFullPlayer() {
        // Only this test plays a track, so only it prepares the player's media.
        giveMediaToPlayer()
        launch().use { scenario ->
            rule.play("Coral Louvor", "Grande é o Senhor")
            rule.onNodeWithText("Ajustes").performClick()
            rule.onNodeWithText("Moderno").performClick()
            // Recreating the activity shows the choice was stored, not just held in memory.
            scenario.recreate()
            // The style is stored as a lowercase key.
            assertEquals("moderno", SessionManager.getPlayerStyle(app))
            rule.onNode(hasClickAction() and hasAnyDescendant(hasContentDescription("Pausar"))).performClick()
            // The modern full player shows an album cover instead of the vinyl disc the default
            // one shows.
            rule.onNodeWithContentDescription("Capa do álbum").assertExists()
        }
    }
}
