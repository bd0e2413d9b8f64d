/*
 * Single-activity Compose front end of the music player. MainActivity turns incoming intents into
 * values on the shared AudioPlayer and AppState objects. LayoutMusicianApp observes those values,
 * keeps the screen state, and passes values and callbacks down to the tab, playlist, player and
 * settings composables. The liked, offline and custom-playlist maps are loaded from SessionManager
 * and written back after each change. Playback goes through AudioPlayer, search and downloads
 * through MusicRepository, and accounts and shared playlists through GalvivoApi. The lowercase
 * *Restart functions cast untyped callbacks back to their types, and the file-level suppression
 * silences those unchecked-cast warnings.
 */
@file:Suppress("UNCHECKED_CAST")

package com.galvivo.jaqueline

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the whole UI and ends playback when it is finally destroyed.
 */
class MainActivity : ComponentActivity() {
    /**
     * The intent is handled before setContent, so a deep link or expand flag is already in shared
     * state when the first composition reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        enableEdgeToEdge()
        setContent {
            LayoutMusicianApp()
        }
    }

    /**
     * An intent delivered to the running activity goes through the same handling, and the
     * resulting state writes recompose the UI.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The two checks are independent, so one intent may both expand the player and open a
     * playlist. A link is used only when its host is one of the two accepted names and its first
     * path segment is playlist. For the path /playlist/abc12 the segments are playlist and abc12,
     * so abc12 is published. A path with no second segment publishes nothing.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent?.getBooleanExtra("expand_player", false) == true) {
            // LayoutMusicianApp shows the full player and then resets this flag.
            AudioPlayer.expandPlayerSignal.value = true
        }

        val data: Uri? = intent?.data
        if (data != null && (data.host == "player.example" || data.host == "www.player.example")) {
            if (data.pathSegments.firstOrNull() == "playlist") {
                val playlistId = data.pathSegments.getOrNull(1)
                if (playlistId != null) {
                    AppState.deepLinkPlaylist.value = playlistId
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change recreates the activity, and the music goes on.
        if (isChangingConfigurations) return
        // Nettoyage ultime au cas où Android décide de fermer l'activité
        AudioPlayer.mediaPlayer?.release() 
        // Calling into a released MediaPlayer throws, so the shared reference is cleared for any
        // later code that checks it for null.
        AudioPlayer.mediaPlayer = null
        // Observers that read isPlaying, such as MiniPlayer, then show the play icon.
        AudioPlayer.isPlaying.value = false
        stopService(Intent(this, AudioService::class.java))
    }
}

/**
 * Process-wide signals between MainActivity and the composables.
 */
object AppState {
    // Id of a shared playlist link; LayoutMusicianApp opens it and clears it.
    val deepLinkPlaylist = mutableStateOf<String?>(null)
}

/**
 * Palette shared by the composables below.
 */
val gray50 = Color(0xFFF9FAFB)
val gray100 = Color(0xFFF3F4F6)
val gray500 = Color(0xFF6B7280)
val gray900 = Color(0xFF111827)
val red50 = Color(0xFFFEF2F2)
val red500 = Color(0xFFEF4444)
val red600 = Color(0xFFDC2626)
val textWhite = Color.White

/**
 * Thin accessors over MutableState holders. Each one reads or writes .value of the holder passed
 * in, and a write recomposes whatever read that holder.
 */
internal fun getSettingsIsSaving(isSaving: MutableState<Boolean>) = isSaving.value
internal fun setSettingsIsSaving(isSaving: MutableState<Boolean>, value: Boolean) { isSaving.value = value }
internal fun getSettingsEditImageUri(editImageUri: MutableState<Uri?>) = editImageUri.value
internal fun getSettingsEditName(editName: MutableState<String>) = editName.value
internal fun getSettingsEditEmail(editEmail: MutableState<String>) = editEmail.value
internal fun getSettingsEditPass(editPass: MutableState<String>) = editPass.value
internal fun setSettingsEditMode(editMode: MutableState<Boolean>, value: Boolean) { editMode.value = value }
internal fun getSearchQuery(searchQuery: MutableState<String>) = searchQuery.value
internal fun setSearchIsLoading(isLoading: MutableState<Boolean>, value: Boolean) { isLoading.value = value }
internal fun getSearchResults(results: MutableState<List<Track>>) = results.value

// The app's own playlists; their tracks come from a search for the title.
private val nativePlaylists = listOf(
    Playlist("louvor", "Louvor e Adoração", ""),
    Playlist("hinos", "Hinos Clássicos", ""),
    Playlist("mix", "Mix da Semana", "", isAI = true, icon = Icons.Rounded.AutoAwesome)
)

/**
 * Root composable that owns the screen state and chooses what fills the scaffold. An open playlist
 * takes precedence over the selected tab. The full player and the add-to-playlist dialog are drawn
 * on top afterwards. The collections the user edits are kept here and handed down, so all screens
 * share one copy.
 */
@Composable
fun LayoutMusicianApp() {
    val context = LocalContext.current
    // Toasts and state after a network call are main-thread work, whatever thread the call resumes on.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // One of home, search, library or settings; any other value falls through to the settings
    // screen.
    var tab by remember { mutableStateOf("home") }
    // Null while signed out. SettingsView reports sign-in, profile edits and sign-out through
    // onUserChange.
    var user by remember { mutableStateOf(SessionManager.getUser(context)) }
    // Keyed by track id. It is read from storage here and again after sign-out; each change
    // replaces the map and is saved straight away.
    var likedTracks by remember { mutableStateOf(SessionManager.getLikedTracks(context)) }
    // Keyed by playlist id, so saving a playlist with an existing id replaces the stored one.
    var customPlaylists by remember { mutableStateOf(SessionManager.getCustomPlaylists(context)) }
    // Read again from SessionManager after each download or removal rather than edited locally.
    var offlineTracks by remember { mutableStateOf(SessionManager.getOfflineTracks(context)) }
    // Non-null while a playlist screen is open, which hides the tab content.
    var openPlaylist by remember { mutableStateOf<Playlist?>(null) }
    // True only when the open playlist came from customPlaylists; native and linked playlists set
    // it to false.
    var isCustomOpen by remember { mutableStateOf(false) }
    // Tracks of the open playlist, filled from search, from storage or from a shared link,
    // depending on how the playlist was opened.
    var playlistTracks by remember { mutableStateOf(emptyList<Track>()) }
    // Set only around the search that fills a native playlist.
    var playlistLoading by remember { mutableStateOf(false) }
    // Full-player overlay flag; it has an effect only while a track is current.
    var showPlayer by remember { mutableStateOf(false) }
    // Non-null shows the add-to-playlist dialog for that track.
    var trackToAdd by remember { mutableStateOf<Track?>(null) }
    // Not persisted, so each new composition of this function starts with lyrics on. It is kept as
    // a holder so SettingsView can change it.
    val isLyricsEnabled = remember { mutableStateOf(true) }
    // Starts from the last stored query, while searchResults still starts empty.
    val searchQuery = remember { mutableStateOf(SessionManager.getLastSearch(context)) }
    val searchResults = remember { mutableStateOf(emptyList<Track>()) }
    val searchLoading = remember { mutableStateOf(false) }
    // Read again after each search so that new entries appear as chips.
    var searchHistory by remember { mutableStateOf(SessionManager.getSearchHistory(context)) }
    // Reading the value here subscribes this composable, so a track change recomposes the mini
    // player and the overlay.
    val currentTrack = AudioPlayer.currentTrack.value

    // Keyed on Unit, so it runs once each time this composable enters composition. The stored flag
    // limits the welcome toast to the first launch.
    LaunchedEffect(Unit) {
        if (SessionManager.isFirstLaunch(context)) {
            Toast.makeText(context, "Bem-vindo ao Harmonia!", Toast.LENGTH_SHORT).show()
            SessionManager.setFirstLaunchDone(context)
        }
    }
    // Keyed on the signal. A true value opens the player and is reset to false. That restarts the
    // effect, which then does nothing, and lets the next true value from a notification tap
    // trigger it again.
    LaunchedEffect(AudioPlayer.expandPlayerSignal.value) {
        if (AudioPlayer.expandPlayerSignal.value) {
            showPlayer = true
            AudioPlayer.expandPlayerSignal.value = false
        }
    }
    // Read during composition, so a new id recomposes and restarts the effect below.
    val deepLink = AppState.deepLinkPlaylist.value
    // On a new id the shared playlist is fetched, its JSON tracks string is decoded, and it is
    // opened as a non-custom playlist; on failure only a toast is shown. The id is cleared in both
    // cases, so the same link arriving later changes the key from null and is fetched again.
    LaunchedEffect(deepLink) {
        if (deepLink == null) return@LaunchedEffect
        withContext(Dispatchers.Main) {
            try {
                val response = GalvivoApi.getPlaylist(deepLink)
                // TypeToken keeps the List<Track> element type that erasure would lose, so Gson
                // builds Track objects rather than maps.
                playlistTracks = Gson().fromJson(response.tracks, object : TypeToken<List<Track>>() {}.type)
                openPlaylist = Playlist(response.id, response.title, response.cover)
                isCustomOpen = false
            } catch (e: Exception) {
                Toast.makeText(context, "Não foi possível abrir a playlist.", Toast.LENGTH_LONG).show()
            }
            AppState.deepLinkPlaylist.value = null
        }
    }

    // The whole list the track came from becomes the play queue.
    val onPlayTrack: (Track, List<Track>) -> Unit = { track, queue -> AudioPlayer.playTrack(context, track, queue) }
    // Toggles membership by id and saves at once. Example: with a and b liked, toggling a leaves
    // b, and toggling c then gives b and c. A new map is assigned each time, which is what
    // triggers recomposition.
    val onToggleLike: (Track) -> Unit = { track ->
        likedTracks = if (likedTracks.containsKey(track.id)) likedTracks - track.id else likedTracks + (track.id to track)
        SessionManager.saveLikedTracks(context, likedTracks)
    }
    val onAddClick: (Track) -> Unit = { trackToAdd = it }
    // Storage is updated first and then read back, so the screen shows exactly what was kept.
    val onRemoveOffline: (Track) -> Unit = { track ->
        SessionManager.removeOfflineTrack(context, track.id)
        offlineTracks = SessionManager.getOfflineTracks(context)
    }
    // The completion callback shows a toast with the outcome and refreshes offlineTracks whether
    // or not the download worked.
    val onDownload: (Track) -> Unit = { track ->
        MusicRepository.downloadTrackForOffline(context, track) { ok ->
            Toast.makeText(context, if (ok) "Música descarregada." else "Não foi possível descarregar a música.", Toast.LENGTH_SHORT).show()
            offlineTracks = SessionManager.getOfflineTracks(context)
        }
    }
    // Opens a native playlist. Its tracks are cleared at once so the previous list is not shown,
    // then filled by searching for the playlist title, for example the text Hinos Clássicos.
    val onPlaylistClick: (Playlist) -> Unit = { playlist ->
        openPlaylist = playlist
        isCustomOpen = false
        playlistTracks = emptyList()
        scope.launch {
            playlistLoading = true
            playlistTracks = MusicRepository.searchYoutubeTracks(playlist.title)
            playlistLoading = false
        }
    }
    // A custom playlist's tracks are stored locally, so it opens with no loading step.
    val onOpenCustomPlaylist: (CustomPlaylist) -> Unit = { playlist ->
        openPlaylist = Playlist(playlist.id, playlist.title, playlist.cover)
        isCustomOpen = true
        playlistTracks = playlist.tracks
    }
    // Saves a new or changed playlist. The map entry is replaced by id and stored, and the open
    // screen is refreshed if it shows this playlist. When a user is signed in, a copy is also
    // uploaded. An upload failure only shows a warning, since the local copy is already saved.
    // Signed-out users get no upload and no message.
    val savePlaylist: (CustomPlaylist) -> Unit = { playlist ->
        customPlaylists = customPlaylists + (playlist.id to playlist)
        SessionManager.saveCustomPlaylists(context, customPlaylists)
        if (openPlaylist?.id == playlist.id) playlistTracks = playlist.tracks
        user?.let { owner ->
            scope.launch {
                try {
                    GalvivoApi.savePlaylist(playlist.id, owner.id, playlist.title, playlist.cover, Gson().toJson(playlist.tracks))
                } catch (e: Exception) {
                    Toast.makeText(context, "Playlist guardada só neste aparelho.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // Sign-in and profile updates only replace user; the stored collections are left as they are.
    val onUserChange: (User?) -> Unit = { changed ->
        user = changed
        // Signing out clears every stored value, so the screens read them again.
        if (changed == null) {
            likedTracks = SessionManager.getLikedTracks(context)
            customPlaylists = SessionManager.getCustomPlaylists(context)
            offlineTracks = SessionManager.getOfflineTracks(context)
        }
    }

    // The playlist handler is turned off while the player is shown, so back closes the player
    // first and the playlist on the next press.
    BackHandler(enabled = openPlaylist != null && !showPlayer) { openPlaylist = null }
    BackHandler(enabled = showPlayer) { showPlayer = false }

    // The bottom bar stacks the mini player, when a track is current, above the navigation bar.
    Scaffold(
        containerColor = gray50,
        bottomBar = {
            Column {
                if (currentTrack != null) MiniPlayer(currentTrack, context) { showPlayer = true }
                NavigationBar(containerColor = Color.White) {
                    // Each entry is a key, a label and a drawable. Selecting any tab also closes
                    // an open playlist so that the tab's own content appears.
                    listOf(
                        Triple("home", "Início", R.drawable.round_home_24),
                        Triple("search", "Buscar", R.drawable.round_search_24),
                        Triple("library", "Biblioteca", R.drawable.round_library_music_24)
                    ).forEach { (key, label, icon) ->
                        NavigationBarItem(selected = tab == key, onClick = { tab = key; openPlaylist = null },
                            icon = { Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp)) }, label = { Text(label) })
                    }
                    // Settings uses a vector icon instead of a drawable, so it sits outside the
                    // list.
                    NavigationBarItem(selected = tab == "settings", onClick = { tab = "settings"; openPlaylist = null },
                        icon = { Icon(Icons.Rounded.Settings, contentDescription = null) }, label = { Text("Ajustes") })
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Copied to a local val because a delegated property cannot be smart-cast to non-null
            // in the branch below.
            val playlist = openPlaylist
            // Branch order matters: an open playlist replaces whichever tab is selected.
            when {
                playlist != null -> (PlaylistViewRestart(
                    playlist, playlistLoading, playlistTracks, currentTrack, likedTracks, isCustomOpen,
                    onPlayTrack, onToggleLike, onAddClick, onDownload,
                    { openPlaylist = null },
                    {
                        // Deleting only changes the locally stored map; no request goes to the
                        // server.
                        customPlaylists = customPlaylists - playlist.id
                        SessionManager.saveCustomPlaylists(context, customPlaylists)
                        openPlaylist = null
                    },
                    0, 0, 0
                ) as @Composable () -> Unit)()
                // Home shows a header, one card per native playlist, then a row of the user's
                // playlists when any exist.
                tab == "home" -> LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(16.dp)) {
                    item { HomeViewHeader(user).Item() }
                    items(count = nativePlaylists.size, contentType = { HomeViewItemsDefault.INSTANCE(nativePlaylists[it]) }) { index ->
                        PlaylistCard(nativePlaylists[index], HomeViewPlaylistClick(onPlaylistClick, nativePlaylists[index]))
                    }
                    // The row has one item per map entry, taken from the map's values in iteration
                    // order.
                    if (customPlaylists.isNotEmpty()) item {
                        val content = CustomPlaylistItemContent(customPlaylists.values.toList(), onOpenCustomPlaylist)
                        Text("Suas playlists", color = gray900, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 16.dp))
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            items(count = customPlaylists.size) { index -> with(content) { invoke(index) } }
                        }
                    }
                }
                // Search shows a query field, tappable history chips, a spinner while loading, and
                // the results list.
                tab == "search" -> Column(Modifier.fillMaxSize().statusBarsPadding().padding(top = 16.dp)) {
                    // Runs the search with the shared holders, then reloads the history.
                    val search: () -> Unit = {
                        scope.launch {
                            searchTracks(context, searchLoading, searchQuery, searchResults)
                            searchHistory = SessionManager.getSearchHistory(context)
                        }
                    }
                    OutlinedTextField(
                        value = searchQuery.value, onValueChange = { searchQuery.value = it },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), singleLine = true,
                        placeholder = { Text("Músicas, artistas…") },
                        trailingIcon = { IconButton(onClick = search) { Icon(Icons.Rounded.Search, contentDescription = "Buscar") } },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { search() })
                    )
                    LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A tapped chip becomes the query and is searched immediately.
                        items(count = searchHistory.size) { index ->
                            Text(searchHistory[index], color = gray900, fontSize = 12.sp, modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(gray100)
                                .clickable { searchQuery.value = searchHistory[index]; search() }.padding(horizontal = 12.dp, vertical = 6.dp))
                        }
                    }
                    if (searchLoading.value) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = red600)
                    val results = searchResults.value
                    LazyColumn {
                        items(count = results.size, key = ItemKey({ it.id }, results), contentType = ItemContentType(NullContentType, results)) { index ->
                            SearchTrackListItem(index, results, currentTrack, likedTracks, onPlayTrack, searchResults, onToggleLike, onAddClick)
                        }
                    }
                }
                tab == "library" -> (LibraryViewRestart(
                    user, customPlaylists, likedTracks, offlineTracks, currentTrack,
                    onPlayTrack, onOpenCustomPlaylist, onToggleLike, onAddClick, onRemoveOffline, 0
                ) as @Composable () -> Unit)()
                else -> SettingsView(user, onUserChange, isLyricsEnabled)
            }
        }
    }

    // Drawn after the Scaffold so that it covers it. Each player value is read from AudioPlayer on
    // every composition. The callbacks act on AudioPlayer or reuse the like, add and download
    // handlers that the lists use.
    if (showPlayer && currentTrack != null) {
        (FullPlayerRestart(
            currentTrack, AudioPlayer.isPlaying.value, likedTracks.containsKey(currentTrack.id),
            AudioPlayer.currentPosition.value, AudioPlayer.duration.value,
            AudioPlayer.isShuffle.value, AudioPlayer.isPlayerLoading.value, isLyricsEnabled.value,
            { showPlayer = false }, { AudioPlayer.prev(context) }, { AudioPlayer.togglePlayPause(context) }, { AudioPlayer.next(context) },
            { AudioPlayer.toggleShuffle() }, { onToggleLike(currentTrack) }, { onAddClick(currentTrack) }, { onDownload(currentTrack) },
            context, 0, 0
        ) as @Composable () -> Unit)()
    }

    // The dialog exists only while trackToAdd is set. newName is remembered inside it, so each
    // opening starts with an empty name. Its back handler is composed last and takes priority over
    // the two above.
    trackToAdd?.let { track ->
        var newName by remember { mutableStateOf("") }
        BackHandler { trackToAdd = null }
        // Tapping the dimmed background closes the dialog without any change.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable { trackToAdd = null }, contentAlignment = Alignment.Center) {
            Column(Modifier.padding(24.dp).clip(RoundedCornerShape(24.dp)).background(Color.White).padding(24.dp)) {
                Text("Adicionar à playlist", color = gray900, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Choosing an existing playlist appends the track to its end, even when the track
                // is already in it, and saves through savePlaylist.
                customPlaylists.values.forEach { playlist ->
                    Text(playlist.title, color = gray900, modifier = Modifier.fillMaxWidth()
                        .clickable { savePlaylist(playlist.copy(tracks = playlist.tracks + track)); trackToAdd = null }.padding(vertical = 12.dp))
                }
                OutlinedTextField(newName, { newName = it }, label = { Text("Nova playlist") }, singleLine = true)
                Row(Modifier.align(Alignment.End)) {
                    TextButton(onClick = { trackToAdd = null }) { Text("Cancelar", color = gray500) }
                    // isBlank rejects names made only of spaces. A valid name is trimmed, so "
                    // Rock " is saved as "Rock".
                    TextButton(onClick = {
                        if (newName.isBlank()) {
                            Toast.makeText(context, "Dê um nome à playlist.", Toast.LENGTH_SHORT).show()
                        } else {
                            // The id is pl_ followed by the current time in milliseconds, and the
                            // track's cover becomes the playlist cover.
                            savePlaylist(CustomPlaylist("pl_${System.currentTimeMillis()}", newName.trim(), track.cover, listOf(track)))
                            trackToAdd = null
                        }
                    }) { Text("Criar", color = red600) }
                }
            }
        }
    }
}

/**
 * When an icon is set, it is drawn on the red tile in place of the cover image.
 */
@Composable
private fun PlaylistCard(playlist: Playlist, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(bottom = 12.dp).clip(RoundedCornerShape(16.dp)).background(Color.White).clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(72.dp).background(red600), contentAlignment = Alignment.Center) {
            if (playlist.icon != null) Icon(playlist.icon, contentDescription = null, tint = textWhite)
            else AsyncImage(playlist.cover, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Column(Modifier.padding(16.dp)) {
            Text(playlist.title, color = gray900, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (playlist.isAI) Text("Gerada com IA", color = red500, fontSize = 12.sp)
        }
    }
}

/**
 * Reads error, loading and playing state straight from AudioPlayer rather than from parameters. An
 * error replaces the artist line, and a spinner replaces the play button while loading.
 */
@Composable
private fun MiniPlayer(track: Track, context: Context, onExpand: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(gray900).clickable(onClick = onExpand).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(track.title, color = textWhite, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (AudioPlayer.hasError.value) Text("Erro ao carregar música", color = red500, fontSize = 12.sp)
            else Text(track.artist, color = gray500, fontSize = 12.sp, maxLines = 1)
        }
        if (AudioPlayer.isPlayerLoading.value) CircularProgressIndicator(Modifier.size(24.dp), color = textWhite)
        else IconButton(onClick = { AudioPlayer.togglePlayPause(context) }) {
            Icon(if (AudioPlayer.isPlaying.value) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                contentDescription = if (AudioPlayer.isPlaying.value) "Pausar" else "Tocar", tint = textWhite)
        }
    }
}

/**
 * One row of a track list. The number column appears only when number is non-null, and the title
 * turns red when isPlaying is true.
 */
@Composable
fun TrackItem(track: Track, number: Int?, isPlaying: Boolean, isLiked: Boolean, onClick: () -> Unit, onToggleLike: () -> Unit, onAdd: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        if (number != null) Text("$number", color = gray500, modifier = Modifier.width(28.dp))
        AsyncImage(track.cover, contentDescription = null, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)).background(gray100), contentScale = ContentScale.Crop)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(track.title, color = if (isPlaying) red600 else gray900, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, color = gray500, fontSize = 12.sp, maxLines = 1)
        }
        IconButton(onClick = onToggleLike) {
            Icon(if (isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, contentDescription = if (isLiked) "Descurtir" else "Curtir", tint = if (isLiked) red600 else gray500)
        }
        IconButton(onClick = onAdd) { Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = "Adicionar à playlist", tint = gray500) }
    }
}

/**
 * A numbered card stands in a playlist and downloads its track; an unnumbered one lists a
 * downloaded track and removes it.
 */
@Composable
fun TrackCard(track: Track, number: Int? = null, isPlaying: Boolean, isLiked: Boolean, onClick: () -> Unit, onToggleLike: () -> Unit, onAdd: () -> Unit, onOffline: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { TrackItem(track, number, isPlaying, isLiked, onClick, onToggleLike, onAdd) }
        IconButton(onClick = onOffline) {
            Icon(if (number == null) Icons.Rounded.Delete else Icons.Rounded.Download, contentDescription = if (number == null) "Remover" else "Descarregar", tint = gray500)
        }
    }
}

/**
 * Wraps the TrackCard call in a composable lambda and invokes it directly with the given composer
 * and forced value, casting the untyped callbacks back to () -> Unit.
 */
fun trackCardRestart(track: Track, number: Int?, isPlaying: Boolean, isLiked: Boolean, onClick: Function0<*>, onToggleLike: Function0<*>, onAdd: Function0<*>, onOffline: Function0<*>,
                     changed: Int, defaults: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        TrackCard(track, number, isPlaying, isLiked, onClick as () -> Unit, onToggleLike as () -> Unit, onAdd as () -> Unit, onOffline as () -> Unit)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Same wrapping for a plain TrackItem. showNumber decides whether number appears, so number 3 with
 * showNumber false renders no number.
 */
fun trackRowRestart(track: Track, isPlaying: Boolean, isLiked: Boolean, number: Int, showNumber: Boolean, onClick: Function0<*>, onToggleLike: Function0<*>, onAdd: Function0<*>,
                    changed: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        TrackItem(track, if (showNumber) number else null, isPlaying, isLiked, onClick as () -> Unit, onToggleLike as () -> Unit, onAdd as () -> Unit)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Same wrapping for FullPlayer, casting each control callback back to () -> Unit.
 */
fun fullPlayerRestart(track: Track, isPlaying: Boolean, isLiked: Boolean, position: Int, duration: Int, isShuffle: Boolean, isLoading: Boolean, isLyricsEnabled: Boolean,
                      onCollapse: Function0<*>, onPrev: Function0<*>, onPlayPause: Function0<*>, onNext: Function0<*>, onShuffle: Function0<*>, onToggleLike: Function0<*>,
                      onAdd: Function0<*>, onDownload: Function0<*>, context: Context, changed: Int, changedHigh: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        FullPlayer(track, isPlaying, isLiked, position, duration, isShuffle, isLoading, isLyricsEnabled, onCollapse as () -> Unit, onPrev as () -> Unit,
            onPlayPause as () -> Unit, onNext as () -> Unit, onShuffle as () -> Unit, onToggleLike as () -> Unit, onAdd as () -> Unit, onDownload as () -> Unit, context)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Same wrapping for PlaylistView. The list and map casts are unchecked, so element types are only
 * checked when an element is used.
 */
fun playlistViewRestart(playlist: Playlist, isLoading: Boolean, tracks: List<*>, currentTrack: Track?, likedTracks: Map<*, *>, isCustomPlaylist: Boolean,
                        onPlayTrack: Function2<*, *, *>, onToggleLike: Function1<*, *>, onAddClick: Function1<*, *>, onDownload: Function1<*, *>,
                        onBack: Function0<*>, onDeletePlaylist: Function0<*>, changed: Int, changedHigh: Int, defaults: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        PlaylistView(playlist, isLoading, tracks as List<Track>, currentTrack, likedTracks as Map<String, Track>, isCustomPlaylist, onPlayTrack as (Track, List<Track>) -> Unit,
            onToggleLike as (Track) -> Unit, onAddClick as (Track) -> Unit, onDownload as (Track) -> Unit, onBack as () -> Unit, onDeletePlaylist as () -> Unit)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Same wrapping for OfflineTracksList, restoring the list, map and callback types.
 */
fun offlineTracksListRestart(user: User?, isPlaying: Boolean, offlineList: List<*>, likedSongsList: List<*>, currentTrack: Track?, likedTracks: Map<*, *>,
                             onPlayTrack: Function2<*, *, *>, onToggleLike: Function1<*, *>, onAddClick: Function1<*, *>, onRemoveOffline: Function1<*, *>,
                             changed: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        OfflineTracksList(user, isPlaying, offlineList as List<Track>, likedSongsList as List<Track>, currentTrack, likedTracks as Map<String, Track>,
            onPlayTrack as (Track, List<Track>) -> Unit, onToggleLike as (Track) -> Unit, onAddClick as (Track) -> Unit, onRemoveOffline as (Track) -> Unit)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Same wrapping for LibraryView, restoring the map and callback types.
 */
fun libraryViewRestart(user: User?, customPlaylists: Map<*, *>, likedTracks: Map<*, *>, offlineTracks: Map<*, *>, currentTrack: Track?,
                       onPlayTrack: Function2<*, *, *>, onOpenCustomPlaylist: Function1<*, *>, onToggleLike: Function1<*, *>, onAddClick: Function1<*, *>,
                       onRemoveOffline: Function1<*, *>, changed: Int, composer: Composer, forced: Int) {
    val content: @Composable () -> Unit = {
        LibraryView(user, customPlaylists as Map<String, CustomPlaylist>, likedTracks as Map<String, Track>, offlineTracks as Map<String, Track>, currentTrack,
            onPlayTrack as (Track, List<Track>) -> Unit, onOpenCustomPlaylist as (CustomPlaylist) -> Unit, onToggleLike as (Track) -> Unit,
            onAddClick as (Track) -> Unit, onRemoveOffline as (Track) -> Unit)
    }
    (content as (Composer, Int) -> Unit)(composer, forced)
}

/**
 * Shows a header with the playlist's actions, then a spinner while loading, then one numbered card
 * per track. Numbers start at 1, and each card plays with the whole list as its queue. Because
 * each number is non-null, TrackCard offers download.
 */
@Composable
fun PlaylistView(playlist: Playlist, isLoading: Boolean, tracks: List<Track>, currentTrack: Track?, likedTracks: Map<String, Track>, isCustomPlaylist: Boolean,
                 onPlayTrack: (Track, List<Track>) -> Unit, onToggleLike: (Track) -> Unit, onAddClick: (Track) -> Unit, onDownload: (Track) -> Unit,
                 onBack: () -> Unit, onDeletePlaylist: () -> Unit) {
    val context = LocalContext.current
    LazyColumn(Modifier.fillMaxSize()) {
        item { PlaylistItemContent(playlist, onBack, tracks, isLoading, isCustomPlaylist, onDeletePlaylist, context, onPlayTrack) }
        item { Spacer(Modifier.height(24.dp)) }
        if (isLoading) item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = red600) } }
        // A card is marked as playing by id match alone, whether or not audio is running.
        items(count = tracks.size) { index ->
            val track = tracks[index]
            (TrackCardRestart(track, index + 1, currentTrack?.id == track.id, likedTracks.containsKey(track.id),
                { onPlayTrack(track, tracks) }, ToggleLikeClick(onToggleLike, track), AddTrackClick(onAddClick, track), { onDownload(track) }, 0, 0
            ) as @Composable () -> Unit)()
        }
    }
}

@Composable
fun LibraryView(user: User?, customPlaylists: Map<String, CustomPlaylist>, likedTracks: Map<String, Track>, offlineTracks: Map<String, Track>, currentTrack: Track?,
                onPlayTrack: (Track, List<Track>) -> Unit, onOpenCustomPlaylist: (CustomPlaylist) -> Unit, onToggleLike: (Track) -> Unit,
                onAddClick: (Track) -> Unit, onRemoveOffline: (Track) -> Unit) {
    // The lists follow the maps' iteration order, and the same lists serve both for display and as
    // play queues.
    val offlineList = offlineTracks.values.toList()
    val likedSongsList = likedTracks.values.toList()
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(vertical = 16.dp)) {
        item { Column(Modifier.padding(horizontal = 16.dp)) { with(LibraryItemContent(user, customPlaylists, offlineList, onOpenCustomPlaylist, onPlayTrack, likedSongsList)) { Content() } } }
        // All offline tracks sit in one lazy item, so they are composed together rather than one
        // at a time.
        item {
            (OfflineTracksListRestart(user, AudioPlayer.isPlaying.value, offlineList, likedSongsList, currentTrack, likedTracks,
                onPlayTrack, onToggleLike, onAddClick, onRemoveOffline, 0) as @Composable () -> Unit)()
        }
        // The heading appears only when there are liked tracks.
        if (likedSongsList.isNotEmpty()) item {
            Text("Curtidos", color = gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
        }
        // Each row here comes from the liked map, so isLiked is passed as true; numbering starts
        // at 1.
        items(count = likedSongsList.size, contentType = ItemContentTypeAt(NullItemContentType, likedSongsList)) { index ->
            val track = likedSongsList[index]
            (TrackRowRestart(track, currentTrack?.id == track.id, true, index + 1, true,
                PlayLikedTrackClick(onPlayTrack, track, likedSongsList), ToggleLikeLikedTrackClick(onToggleLike, track), AddLikedTrackClick(onAddClick, track), 0
            ) as @Composable () -> Unit)()
        }
    }
}

/**
 * Offline tracks get no number, so each TrackCard shows the remove action. Unlike playlist cards,
 * a card counts as playing only when the player is actually playing and the track is current.
 */
@Composable
fun OfflineTracksList(user: User?, isPlaying: Boolean, offlineList: List<Track>, likedSongsList: List<Track>, currentTrack: Track?, likedTracks: Map<String, Track>,
                      onPlayTrack: (Track, List<Track>) -> Unit, onToggleLike: (Track) -> Unit, onAddClick: (Track) -> Unit, onRemoveOffline: (Track) -> Unit) {
    Column {
        offlineList.forEach { track ->
            (TrackCardRestart(track, null, isPlaying && currentTrack?.id == track.id, likedTracks.containsKey(track.id),
                PlayOfflineTrackClick(onPlayTrack, track, offlineList), ToggleLikeOfflineTrackClick(onToggleLike, track),
                AddOfflineTrackClick(onAddClick, track), RemoveOfflineTrackClick(onRemoveOffline, track), 0, 0
            ) as @Composable () -> Unit)()
        }
    }
}

/**
 * Full-screen player. The style preference is read on each composition; the vinyl style gives a
 * dark background and a round cover.
 */
@Composable
fun FullPlayer(track: Track, isPlaying: Boolean, isLiked: Boolean, position: Int, duration: Int, isShuffle: Boolean, isLoading: Boolean, isLyricsEnabled: Boolean,
               onCollapse: () -> Unit, onPrev: () -> Unit, onPlayPause: () -> Unit, onNext: () -> Unit, onShuffle: () -> Unit, onToggleLike: () -> Unit,
               onAdd: () -> Unit, onDownload: () -> Unit, context: Context) {
    val isVinyl = SessionManager.getPlayerStyle(context) == "vinil"
    Column(Modifier.fillMaxSize().background(if (isVinyl) gray900 else Color.White).statusBarsPadding().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        val textColor = if (isVinyl) textWhite else gray900
        IconButton(onClick = onCollapse, modifier = Modifier.align(Alignment.Start)) { Icon(Icons.Rounded.KeyboardArrowDown, contentDescription = "Fechar", tint = textColor) }
        AsyncImage(track.cover, contentDescription = if (isVinyl) "Disco de vinil" else "Capa do álbum", contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth(0.8f).aspectRatio(1f).clip(if (isVinyl) CircleShape else RoundedCornerShape(24.dp)).background(if (isVinyl) Color.Black else gray100))
        Spacer(Modifier.height(24.dp))
        Text(track.title, color = textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(track.artist, color = gray500, fontSize = 14.sp)
        if (isLyricsEnabled) {
            // Shows the last lyric line whose time is at or before position. Example: with lines
            // at 0, 15 and 30 and position 20, the line at 15 is shown. Before the first line's
            // time, nothing is shown.
            track.lyrics.lastOrNull { it.time <= position }?.let { Text(it.text, color = red500, fontSize = 18.sp, modifier = Modifier.padding(vertical = 16.dp)) }
        }
        // maxOf keeps the range non-empty, so a zero duration becomes 0..1. Each drag step seeks
        // immediately.
        Slider(value = position.toFloat(), onValueChange = { AudioPlayer.seekTo(it.toInt(), context) }, valueRange = 0f..maxOf(duration, 1).toFloat())
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Values are formatted as minutes and seconds, so 125 gives 2:05.
            Text("%d:%02d".format(position / 60, position % 60), color = gray500, fontSize = 12.sp)
            Text("%d:%02d".format(duration / 60, duration % 60), color = gray500, fontSize = 12.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onShuffle) { Icon(Icons.Rounded.Shuffle, contentDescription = "Aleatório", tint = if (isShuffle) red600 else gray500) }
            IconButton(onClick = onPrev) { Icon(Icons.Rounded.SkipPrevious, contentDescription = "Anterior", tint = textColor) }
            // The play/pause circle shows a spinner instead of an icon while loading.
            Box(Modifier.size(64.dp).clip(CircleShape).background(red600).clickable(onClick = onPlayPause), contentAlignment = Alignment.Center) {
                if (isLoading) CircularProgressIndicator(Modifier.size(28.dp), color = textWhite)
                else Icon(if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, contentDescription = if (isPlaying) "Pausar" else "Tocar", tint = textWhite)
            }
            IconButton(onClick = onNext) { Icon(Icons.Rounded.SkipNext, contentDescription = "Próxima", tint = textColor) }
        }
        Row {
            IconButton(onClick = onToggleLike) {
                Icon(if (isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, contentDescription = if (isLiked) "Descurtir" else "Curtir", tint = red600)
            }
            IconButton(onClick = onAdd) { Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, contentDescription = "Adicionar à playlist", tint = textColor) }
            IconButton(onClick = onDownload) { Icon(Icons.Rounded.Download, contentDescription = "Descarregar", tint = textColor) }
        }
    }
}

/**
 * Account and preference screen. Signed out, it shows the sign-in or sign-up form; signed in, it
 * shows the profile with edit and sign-out. The preference items follow in both cases. The edit
 * fields live here, so leaving the screen discards unsaved input.
 */
@Composable
fun SettingsView(user: User?, onUserChange: (User?) -> Unit, isLyricsEnabled: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val isSaving = remember { mutableStateOf(false) }
    val editMode = remember { mutableStateOf(false) }
    val editName = remember { mutableStateOf("") }
    val editEmail = remember { mutableStateOf("") }
    val editPass = remember { mutableStateOf("") }
    // The chosen photo; null means no new photo.
    val editImageUri = remember { mutableStateOf<Uri?>(null) }
    // Switches the signed-out form between signing in and creating an account.
    var isSignUp by remember { mutableStateOf(false) }
    // Signing out clears these preferences too, so they are read again when the user changes.
    val playerStyle = remember(user) { mutableStateOf(SessionManager.getPlayerStyle(context)) }
    var pushEnabled by remember(user) { mutableStateOf(SessionManager.getPushEnabled(context)) }
    // GetContent delivers null when the user backs out, which clears any earlier choice.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { editImageUri.value = it }
    // Email and password always appear. withName adds the name field and the photo picker, which
    // are used for sign-up and profile editing.
    val fields: @Composable (Boolean) -> Unit = { withName ->
        if (withName) OutlinedTextField(editName.value, { editName.value = it }, label = { Text("Nome") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(editEmail.value, { editEmail.value = it }, label = { Text("E-mail") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(editPass.value, { editPass.value = it }, label = { Text("Senha") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation())
        if (withName) TextButton(onClick = { picker.launch("image/*") }) { Text(if (editImageUri.value == null) "Escolher foto" else "Foto escolhida") }
    }

    LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(16.dp)) {
        item {
            Text("Ajustes", color = gray900, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            if (user == null) {
                fields(isSignUp)
                // Email and password are always required, and the name only when creating an
                // account; the photo is optional.
                Button(onClick = {
                    if (editEmail.value.isBlank() || editPass.value.isBlank() || (isSignUp && editName.value.isBlank())) {
                        Toast.makeText(context, "Preencha todos os campos.", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    scope.launch {
                        try {
                            // The photo bytes are read in full. With no photo, or no stream,
                            // avatar stays null.
                            val avatar = editImageUri.value?.let { context.contentResolver.openInputStream(it)?.use { stream -> stream.readBytes() } }
                            val signedIn = if (isSignUp) {
                                // Base64.DEFAULT wraps its output with line breaks. With no photo,
                                // an empty string is sent.
                                GalvivoApi.register(editName.value, editEmail.value, editPass.value, avatar?.let { Base64.encodeToString(it, Base64.DEFAULT) } ?: "")
                            } else {
                                GalvivoApi.login(editEmail.value, editPass.value)
                            }
                            // The user is stored before the UI learns of it, and the password
                            // field is emptied only on success. A failure keeps all input for
                            // another try.
                            SessionManager.saveUser(context, signedIn)
                            editPass.value = ""
                            onUserChange(signedIn)
                        } catch (e: Exception) {
                            // The message depends on the mode; the exception itself is not shown.
                            Toast.makeText(context, if (isSignUp) "Não foi possível criar a conta." else "E-mail ou senha incorretos.", Toast.LENGTH_LONG).show()
                        }
                    }
                }, colors = ButtonDefaults.buttonColors(containerColor = red600), modifier = Modifier.fillMaxWidth()) { Text(if (isSignUp) "Criar conta" else "Entrar") }
                TextButton(onClick = { isSignUp = !isSignUp }) { Text(if (isSignUp) "Já tenho conta" else "Criar uma conta") }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(user.avatar, contentDescription = null, modifier = Modifier.size(56.dp).clip(CircleShape).background(gray100))
                    Column(Modifier.padding(start = 16.dp)) {
                        Text(user.name, color = gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(user.email, color = gray500, fontSize = 14.sp)
                    }
                }
                if (editMode.value) {
                    fields(true)
                    // The button is disabled while isSaving is true, so a second tap cannot start
                    // another save in the meantime.
                    Button(onClick = {
                        scope.launch {
                            // saveProfileChanges receives every edit holder plus a callback that
                            // stores the returned user and passes it up.
                            saveProfileChanges(context, user, { SessionManager.saveUser(context, it); onUserChange(it) },
                                isSaving, editImageUri, editName, editEmail, editPass, editMode)
                        }
                    }, enabled = !isSaving.value, colors = ButtonDefaults.buttonColors(containerColor = red600), modifier = Modifier.fillMaxWidth()) { SaveButtonContent(isSaving) }
                } else {
                    // Entering edit mode copies the current name and email into the fields and
                    // clears password and photo, so each edit starts from the stored profile.
                    TextButton(onClick = {
                        editName.value = user.name
                        editEmail.value = user.email
                        editPass.value = ""
                        editImageUri.value = null
                        editMode.value = true
                    }) { Text("Editar perfil") }
                }
                // Clears the stored user, then onUserChange(null) makes the app re-read the
                // cleared collections.
                TextButton(onClick = { SessionManager.clearUser(context); onUserChange(null) }) { Text("Sair", color = red600) }
            }
            Spacer(Modifier.height(24.dp))
        }
        // The lyrics switch value, its setter and the player-style holder go to the preference
        // items.
        item { SettingsScreenItem(isLyricsEnabled.value, { isLyricsEnabled.value = it }, playerStyle, context) }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Notificações", color = gray900, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                // Each toggle is stored immediately, and pushEnabled is read again when the user
                // changes.
                Switch(checked = pushEnabled, onCheckedChange = { pushEnabled = it; SessionManager.setPushEnabled(context, it) })
            }
        }
    }
}
