/*
 * Bundles the arguments of one offline track list call, including two lists, a liked map and four
 * callbacks, and on invoke forwards them to offlineTracksListRestart with the caller's composer
 * and forced value, returning its result. The star-projected lists, map and callbacks carry no
 * element types here.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class OfflineTracksListRestart(
    val user: User?,
    val isPlaying: Boolean,
    val offlineList: List<*>,
    val likedSongsList: List<*>,
    val currentTrack: Track?,
    val likedTracks: Map<*, *>,
    val onPlayTrack: Function2<*, *, *>,
    val onToggleLike: Function1<*, *>,
    val onAddClick: Function1<*, *>,
    val onRemoveOffline: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // Arguments go in declaration order, and only composer and forced change per call. A
        // replay reuses the captured list and map references.
        return offlineTracksListRestart(user, isPlaying, offlineList, likedSongsList, currentTrack, likedTracks, onPlayTrack, onToggleLike, onAddClick, onRemoveOffline, changed, composer, forced)
    }
}
