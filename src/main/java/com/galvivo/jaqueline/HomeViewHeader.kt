/*
 * Draws the top of the home list from an optional user: a full-width row holding one column, with
 * a large bold title over a smaller gray greeting, and then a fixed gap below.
 */
package com.galvivo.jaqueline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header item of the home list: app title and greeting for the user.
internal class HomeViewHeader(private val user: User?) {

    /**
     * The user is fixed at construction, so showing a different user needs a new HomeViewHeader.
     */
    @Composable
    fun Item() {
        // With only one child, the row places the column at its start; SpaceBetween and vertical
        // centring take effect only if a second child is added.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("Harmonia", color = red600, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // A null user falls back to "Visitante". The two escapes after the name are a
                // surrogate pair and must stay adjacent to form one character.
                Text("Ol\u00e1, " + (user?.name ?: "Visitante") + " \ud83d\ude4c", color = gray500, fontSize = 14.sp)
            }
        }
        // This sits after the Row rather than inside it, so the 32dp gap falls below the whole
        // header.
        Spacer(Modifier.height(32.dp))
    }
}
