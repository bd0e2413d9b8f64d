/*
 * Bundles the arguments of one library screen call and forwards them to libraryViewRestart, with
 * the composer and forced value given at invoke, returning its result. The maps and callbacks are
 * star-projected, so their key, value and argument types are not checked here, and passing a map
 * of the wrong kind compiles.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class LibraryViewRestart(
    val user: User?,
    val customPlaylists: Map<*, *>,
    val likedTracks: Map<*, *>,
    val offlineTracks: Map<*, *>,
    val currentTrack: Track?,
    val onPlayTrack: Function2<*, *, *>,
    val onOpenCustomPlaylist: Function1<*, *>,
    val onToggleLike: Function1<*, *>,
    val onAddClick: Function1<*, *>,
    val onRemoveOffline: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // Only composer and forced come from the caller. Every other argument, including changed,
        // is passed through exactly as captured, in the order libraryViewRestart declares
        // them.
        return libraryViewRestart(user, customPlaylists, likedTracks, offlineTracks, currentTrack, onPlayTrack, onOpenCustomPlaylist, onToggleLike, onAddClick, onRemoveOffline, changed, composer, forced)
    }
}
