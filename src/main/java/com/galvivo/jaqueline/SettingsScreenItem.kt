/*
 * Renders the player settings section of a lazy list as an extension on LazyItemScope: a caption,
 * a lyrics on/off switch and a two-option player style selector, ending with a divider. The lyrics
 * switch holds no state of its own; it shows isLyricsEnabled and passes each toggle to
 * onLyricsToggle. The style selector both reads and writes the shared playerStyle state, and each
 * tap also hands the chosen value to SessionManager.setPlayerStyle with the given context. The
 * caller owns both pieces of state and sees every style change through playerStyle.
 */
package com.galvivo.jaqueline

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * context is used only for the SessionManager.setPlayerStyle calls, and playerStyle may be read by
 * other composables, which recompose when a tap here changes it.
 */
@Composable
internal fun LazyItemScope.SettingsScreenItem(
    isLyricsEnabled: Boolean,
    onLyricsToggle: (Boolean) -> Unit,
    playerStyle: MutableState<String>,
    context: Context
) {
    Text(
        "CONFIGURAÇÕES DO PLAYER",
        color = gray500,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
    Spacer(Modifier.height(16.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text("Letras Sincronizadas", color = gray900, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text("Ocultar ou mostrar botão de letras", color = gray500, fontSize = 12.sp)
        }
        // The switch only appears to move if the caller updates isLyricsEnabled inside
        // onLyricsToggle; otherwise the next recomposition shows the old value again.
        Switch(
            checked = isLyricsEnabled,
            onCheckedChange = onLyricsToggle,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = red600
            )
        )
    }

    Spacer(Modifier.height(16.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text("Estilo do Reprodutor", color = gray900, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text("Muda o design do leitor de música", color = gray500, fontSize = 12.sp)
        }

        // A pill-shaped group whose selected option gets a red background and white text; each
        // option's look depends only on whether playerStyle.value equals its exact string.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(gray100)
                .padding(4.dp)
        ) {
            // If playerStyle.value is neither "vinil" nor "moderno", for example an empty string,
            // both options draw as unselected until one is tapped.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (playerStyle.value == "vinil") red600 else Color.Transparent)
                    .clickable {
                        // Setting the state triggers the recomposition that moves the highlight.
                        // The value passed to SessionManager must match the literal compared
                        // above, or the two would differ.
                        playerStyle.value = "vinil"
                        SessionManager.setPlayerStyle(context, "vinil")
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text("Vinil", color = if (playerStyle.value == "vinil") Color.White else gray500, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // Same as the option above, but for "moderno".
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (playerStyle.value == "moderno") red600 else Color.Transparent)
                    .clickable {
                        playerStyle.value = "moderno"
                        SessionManager.setPlayerStyle(context, "moderno")
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text("Moderno", color = if (playerStyle.value == "moderno") Color.White else gray500, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    // The equal gaps around the divider set this section apart from whatever list items come after
    // it.
    Spacer(Modifier.height(24.dp))
    HorizontalDivider(color = gray100)
    Spacer(Modifier.height(24.dp))
}
