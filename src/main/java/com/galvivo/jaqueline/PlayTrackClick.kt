/*
 * Click handler that plays one track with the search results, which it reads from the state when
 * clicked rather than when built.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.MutableState

class PlayTrackClick (private val onPlayTrack: (Track, List<Track>) -> Unit, private val track: Track, private val results: MutableState<List<Track>>) : () -> Unit {
    override fun invoke() {
        onPlayTrack(track, getSearchResults(results))
    }
}
