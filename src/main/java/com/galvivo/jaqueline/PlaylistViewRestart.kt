/*
 * Bundles the arguments of one playlist screen call, ending in the changed, changedHigh and
 * defaults values, and on invoke forwards them to playlistViewRestart with the caller's composer
 * and forced value, returning its result. isLoading and isCustomPlaylist are both Boolean, the
 * three Function1 callbacks share a type and so do the two Function0 callbacks, so their order
 * also rests on position alone.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class PlaylistViewRestart(
    val playlist: Playlist,
    val isLoading: Boolean,
    val tracks: List<*>,
    val currentTrack: Track?,
    val likedTracks: Map<*, *>,
    val isCustomPlaylist: Boolean,
    val onPlayTrack: Function2<*, *, *>,
    val onToggleLike: Function1<*, *>,
    val onAddClick: Function1<*, *>,
    val onDownload: Function1<*, *>,
    val onBack: Function0<*>,
    val onDeletePlaylist: Function0<*>,
    val changed: Int,
    val changedHigh: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // changed, changedHigh and defaults are all Int and are passed through unaltered. Swapping
        // any two would still compile but would feed one value into another's slot.
        return playlistViewRestart(playlist, isLoading, tracks, currentTrack, likedTracks, isCustomPlaylist, onPlayTrack, onToggleLike, onAddClick, onDownload, onBack, onDeletePlaylist, changed, changedHigh, defaults, composer, forced)
    }
}
