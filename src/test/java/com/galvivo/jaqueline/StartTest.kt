/*
 * Launches MainActivity with and without a saved user and checks the home greeting. The visitor
 * test also draws the activity's decor view into a bitmap and writes it to target/home.png, and
 * NATIVE graphics mode makes Robolectric render real pixels for that drawing.
 */
package com.galvivo.jaqueline

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start; also the README's start command, which keeps what the home screen shows in target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun homeGreetsTheVisitorAndSavesItsPicture() {
        launch().use { scenario ->
            rule.onNodeWithText("Harmonia").assertExists()
            rule.onNodeWithText("Olá, Visitante \ud83d\ude4c").assertExists()
            rule.onNodeWithText("Louvor e Adoração").assertExists()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's measured size, so it holds the whole window.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target directory must
                // already exist for the stream to open.
                File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        assertTrue(File("target/home.png").length() > 0)
    }

    @Test
    fun homeGreetsTheSavedUser() {
        SessionManager.saveUser(app, User("u1", "Joana", "joana@example.com", ""))
        launch().use { rule.onNodeWithText("Olá, Joana \ud83d\ude4c").assertExists() }
    }
}
