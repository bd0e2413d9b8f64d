/*
 * Builds the header part of a library screen as the content of a single lazy-list item. The class
 * is built with the user, the custom playlists, and the offline and liked track lists. Its one
 * composable, `Content`, draws these top to bottom: a title, a sign-in card when there is no user,
 * a horizontal row of playlist cards, two summary tiles, and a heading for downloaded tracks. Taps
 * are passed back through the two callbacks. `onOpenCustomPlaylist` gets the tapped playlist, and
 * `onPlayTrack` gets a first track together with the list it came from.
 */
package com.galvivo.jaqueline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only holds the values it was built with and reads them when drawing. Showing new data means
 * building an instance with the new lists and map.
 */
class LibraryItemContent(
    private val user: User?,
    private val customPlaylists: Map<String, CustomPlaylist>,
    private val offlineList: List<Track>,
    private val onOpenCustomPlaylist: (CustomPlaylist) -> Unit,
    private val onPlayTrack: (Track, List<Track>) -> Unit,
    private val likedSongsList: List<Track>
) {

    @Composable
    fun LazyItemScope.Content() {
        Text("Sua Estante", color = gray900, fontSize = 32.sp, fontWeight = FontWeight.Bold)

        // A missing user only adds the prompt card. The playlist row, tiles and offline heading
        // below still follow their own checks.
        if (user == null) {
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = red50)
            ) {
                Text(
                    "Entre na sua conta para guardar a sua estante.",
                    modifier = Modifier.padding(16.dp),
                    color = gray900
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // --- PLAYLISTS CRIADAS ---
        if (customPlaylists.isNotEmpty()) {
            // Copies the map values into a list so the item lambda can index them by position.
            // Card order follows the map's iteration order, and the copy is made again on every
            // recomposition.
            val customPlaylistsList = customPlaylists.values.toList()
            LazyRow(
                modifier = Modifier.padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Items are declared by count with no key, so the row tracks each card by its
                // index and not by playlist identity.
                items(
                    count = customPlaylistsList.size,
                    itemContent = { index ->
                        val playlist = customPlaylistsList[index]
                        Card(
                            modifier = Modifier
                                .width(140.dp)
                                .clickable { onOpenCustomPlaylist(playlist) },
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = red50),
                            elevation = CardDefaults.cardElevation(0.dp)
                        ) {
                            // The fixed 110dp height with bottom arrangement pushes the icon,
                            // title and count to the bottom of each card. Cards therefore line up
                            // whether a title takes one line or two.
                            Column(
                                Modifier.padding(16.dp).height(110.dp),
                                verticalArrangement = Arrangement.Bottom
                            ) {
                                Icon(
                                    Icons.AutoMirrored.Rounded.QueueMusic,
                                    contentDescription = null,
                                    tint = red600,
                                    modifier = Modifier.size(32.dp)
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = playlist.title,
                                    maxLines = 2,
                                    color = gray900,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // Shows the number of tracks in this playlist's `tracks` list.
                                Text(
                                    text = "${playlist.tracks.size} músicas",
                                    color = gray500,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                )
            }
        }

        // --- TOP STATS WIDGETS ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // With no offline tracks the tile is not emitted. The liked tile, with weight 1f, then
            // takes the whole row width. With both tiles present, each takes half of the width
            // left after the 12dp gap.
            if (offlineList.isNotEmpty()) {
                Box(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(gray900)
                        .clickable { onPlayTrack(offlineList[0], offlineList) }
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Icon(
                            Icons.Rounded.DownloadDone,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(28.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            "Offline",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp
                        )

                        Text(
                            "${offlineList.size} músicas",
                            color = gray500,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // Unlike the offline tile, the liked tile is always shown, even when the liked list is
            // empty and its count reads 0.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Brush.linearGradient(listOf(red500, red600)))
                    .clickable {
                        // The emptiness check sits inside the click handler because the tile is
                        // drawn for an empty list too. A tap then does nothing instead of reading
                        // index 0 of an empty list.
                        if (likedSongsList.isNotEmpty()) onPlayTrack(
                            likedSongsList[0],
                            likedSongsList
                        )
                    }
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Icon(
                        Icons.Rounded.Favorite,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(28.dp)
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        "Curtidos",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp
                    )

                    // Counts the liked tracks passed in. It uses the light red50 color so the text
                    // stands out on the red gradient.
                    Text(
                        "${likedSongsList.size} músicas",
                        color = red50,
                        fontSize = 12.sp
                    )
                }
            }
        }

        // --- AVISO DE OFFLINE ---
        if (offlineList.isNotEmpty()) {
            // Only this heading is drawn here when offline tracks exist. The downloaded tracks
            // themselves are not listed inside this item.
            Text(
                "Descarregadas (Sem Internet)",
                color = gray900,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }
    }
}
