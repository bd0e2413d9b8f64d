package com.galvivo.jaqueline

/**
 * Ação de clique no coração (Like) de um track da lista offline (Library).
 */
class ToggleLikeOfflineTrackClick(
    private val onToggleLike: (Track) -> Unit,
    private val track: Track
) : () -> Unit {
    override fun invoke() {
        // Whether it likes or unlikes is up to onToggleLike.
        onToggleLike(track)
    }
}
