/*
 * Draws the header of a playlist screen as one item of a lazy list. It stacks the cover art, a
 * darkening gradient, back, delete and share buttons along the top, the title block at the
 * bottom-left and a floating play button at the bottom-right. All state comes from the caller: the
 * composable only reads the playlist, the tracks and the flags, and it reports taps through
 * onBack, onDeletePlaylist and onPlayTrack. Sharing is handled here directly through the given
 * Context.
 */
package com.galvivo.jaqueline

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun LazyItemScope.PlaylistItemContent(
    playlist: Playlist,
    onBack: () -> Unit,
    tracks: List<Track>,
    isLoading: Boolean,
    isCustomPlaylist: Boolean,
    onDeletePlaylist: (() -> Unit)?,
    context: android.content.Context,
    onPlayTrack: (Track, List<Track>) -> Unit
) {
    // Children of a Box draw in order, so each later one sits on top: the gradient covers the
    // cover art, and the buttons and text sit above the gradient.
    Box(modifier = Modifier.fillMaxWidth().height(250.dp)) {
        // A non-null icon takes precedence, so the remote image is loaded only when icon is null.
        if (playlist.icon != null) {
            Box(modifier = Modifier.fillMaxSize().background(red600), contentAlignment = Alignment.Center) {
                Icon(playlist.icon, contentDescription = null, modifier = Modifier.size(120.dp), tint = Color.White.copy(alpha = 0.3f))
            }
        } else {
            // ifEmpty swaps in a fixed fallback image when cover is an empty string, and Crop
            // fills the whole 250dp box by cutting off the overflow.
            AsyncImage(model = playlist.cover.ifEmpty { "https://images.unsplash.com/photo-1438283173091-5dbf5c5a3206?w=800" }, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // The gradient runs from translucent black at the top to gray50 at the bottom, which
        // blends the header into the page below and keeps the white top buttons readable.
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.3f), gray50))))
        IconButton(onClick = onBack, modifier = Modifier.padding(start = 16.dp, top = 48.dp).background(Color.White.copy(alpha = 0.2f), CircleShape)) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null, tint = textWhite) }
        Row(modifier = Modifier.align(Alignment.TopEnd).padding(end = 16.dp, top = 48.dp)) {
            // Both conditions must hold, so a null callback hides the button even for a custom
            // playlist. The spacer sits inside the same if, so no gap is left when the button is
            // hidden.
            if (isCustomPlaylist && onDeletePlaylist != null) {
                IconButton(onClick = onDeletePlaylist, modifier = Modifier.background(Color.White.copy(alpha = 0.2f), CircleShape)) {
                    Icon(Icons.Rounded.Delete, contentDescription = "Apagar Playlist", tint = red500)
                }
                Spacer(Modifier.width(8.dp))
            }
            // The share button is always shown, but only matching ids build an ACTION_SEND
            // plain-text intent with the title and an id-based link. Any other id gets a short
            // toast instead.
            IconButton(onClick = {
                // Only user-created playlists (ids prefixed "pl_") can be shared
                if (playlist.id.startsWith("pl_")) {
                    val shareIntent = android.content.Intent().apply {
                        action = android.content.Intent.ACTION_SEND
                        type = "text/plain"
                        val link = "https://share.example/playlist/${playlist.id}"
                        putExtra(android.content.Intent.EXTRA_TEXT, "🎶 Vem ouvir a playlist '${playlist.title}' no Galvivo!\n\nOuça agora: $link")
                    }
                    // createChooser wraps the intent so that the system picker lets the user
                    // choose the target app.
                    context.startActivity(android.content.Intent.createChooser(shareIntent, "Compartilhar Playlist"))
                } else {
                    Toast.makeText(context, "As playlists nativas ainda não podem ser partilhadas.", Toast.LENGTH_SHORT).show()
                }
            }, modifier = Modifier.background(Color.White.copy(alpha = 0.2f), CircleShape)) { Icon(Icons.Rounded.Share, contentDescription = "Compartilhar", tint = textWhite) }
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp, 16.dp)) {
            // The label is shown only for playlists flagged isAI and sits above the title.
            if (playlist.isAI) Text("GERADA COM IA", color = red500, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Text(playlist.title, color = gray900, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
        // The play button is hidden while loading or when the list is empty, which also ensures
        // that tracks[0] exists when it is clicked.
        if (tracks.isNotEmpty() && !isLoading) {
            // offset moves the drawn button 20dp down past the header's bottom edge without
            // changing its layout size. A click starts the first track and passes the whole list
            // along with it.
            Box(modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp).offset(y = 20.dp).size(56.dp).clip(CircleShape).background(red600).clickable { onPlayTrack(tracks[0], tracks) }, contentAlignment = Alignment.Center) { Icon(Icons.Rounded.PlayArrow, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White) }
        }
    }
}
