/*
 * Draws one entry of a horizontal list of custom playlists. The class holds the whole list and a
 * callback, and its invoke extension picks an entry by index and draws a 120dp cover square, the
 * title and the track count. A tap anywhere in the column passes that playlist to
 * onOpenCustomPlaylist. The cover comes from customPl.cover only when the playlist has tracks;
 * otherwise an icon is shown.
 */
package com.galvivo.jaqueline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

/**
 * Conteúdo de um carrossel de custom playlists (Library).
 */
class CustomPlaylistItemContent(
    private val items: List<CustomPlaylist>,
    private val onOpenCustomPlaylist: (CustomPlaylist) -> Unit
) {
    /**
     * As an operator extension on LazyItemScope, it can only be called inside a lazy list's item
     * block, which supplies the receiver, and there it reads as invoke(index).
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items; an out-of-range index throws IndexOutOfBoundsException
        // before anything is drawn.
        val customPl = items[index]

        // O clickable está na Column inteira, tornando o texto também clicável
        Column(
            modifier = Modifier
                .width(120.dp)
                .clickable { onOpenCustomPlaylist(customPl) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // --- Bloco da Imagem ---
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(gray100),
                contentAlignment = Alignment.Center
            ) {
                // The choice depends on tracks, not on cover, so an empty playlist shows the icon
                // even if cover is set.
                if (customPl.tracks.isNotEmpty()) {
                    // Crop with fillMaxSize scales the image to cover the whole 120dp square and
                    // cuts off the overflow, and the Box's clip rounds the corners.
                    AsyncImage(
                        model = customPl.cover,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(), // Fill garante que preencha os 120.dp do Box
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Ícone caso a playlist não tenha músicas
                    Icon(
                        imageVector = Icons.Rounded.QueueMusic,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = gray500
                    )
                }
            }

            // Keeps an 8dp gap between the cover square and the title.
            Spacer(Modifier.height(8.dp))

            // --- Bloco do Texto ---
            Text(
                text = customPl.title,
                color = gray900,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )

            // The count is the size of the tracks list, so an empty playlist shows "0 músicas"
            // under the icon.
            Text(
                text = "${customPl.tracks.size} músicas",
                color = gray500,
                fontSize = 12.sp
            )
        }
    }
}
