/*
 * Renders one search result row. It binds play, like and add handlers to the track at index and
 * passes them to TrackItem with its playing and liked flags.
 */
package com.galvivo.jaqueline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.SearchTrackListItem(index: Int, items: List<Track>, currentTrack: Track?, likedTracks: Map<String, Track>, onPlayTrack: (Track, List<Track>) -> Unit, results: MutableState<List<Track>>, onToggleLike: (Track) -> Unit, onAddClick: (Track) -> Unit) {
    val track = items[index]
    val onClick = PlayTrackClick(onPlayTrack, track, results)
    val onToggleLikeClick = ToggleLikeClick(onToggleLike, track)
    val onAddClickLambda = AddTrackClick(onAddClick, track)
    // The playing and liked flags are both matched by track id, and the second argument is passed
    // as null.
    TrackItem(track, null, currentTrack?.id == track.id, likedTracks.containsKey(track.id), onClick, onToggleLikeClick, onAddClickLambda)
}
