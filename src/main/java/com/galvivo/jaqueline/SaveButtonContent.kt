/*
 * Fills a row-scoped save button with a white 24dp spinner while the saving flag is set, and with
 * the bold label otherwise.
 */
package com.galvivo.jaqueline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SaveButtonContent(isSaving: MutableState<Boolean>) {
    // saveProfileChanges sets this flag and clears it in its finally block, so the label comes
    // back after a save succeeds or fails.
    if (getSettingsIsSaving(isSaving)) {
        CircularProgressIndicator(Modifier.size(24.dp), color = Color.White)
    } else {
        Text("Salvar Alterações", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
