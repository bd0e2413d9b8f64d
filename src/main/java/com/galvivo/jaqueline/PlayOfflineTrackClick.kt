package com.galvivo.jaqueline

/**
 * Ação de clique para tocar um track da lista offline (Library).
 */
class PlayOfflineTrackClick(
    private val onPlayTrack: (Track, List<Track>) -> Unit,
    private val track: Track,
    private val offlineList: List<Track>
) : () -> Unit {
    override fun invoke() {
        // Passes the whole offline list as the play queue with the chosen track.
        onPlayTrack(track, offlineList)
    }
}
