package com.galvivo.jaqueline

/**
 * Ação de clique para tocar um track da lista de músicas curtidas (Library).
 */
class PlayLikedTrackClick(
    private val onPlayTrack: (Track, List<Track>) -> Unit,
    private val track: Track,
    private val likedSongsList: List<Track>
) : () -> Unit {
    override fun invoke() {
        // Plays the track with the liked-songs list as its queue.
        onPlayTrack(track, likedSongsList)
    }
}
