package com.galvivo.jaqueline

/**
 * Ação de clique no coração (Like) de um track da lista de músicas curtidas (Library).
 */
class ToggleLikeLikedTrackClick(
    private val onToggleLike: (Track) -> Unit,
    private val track: Track
) : () -> Unit {
    override fun invoke() {
        // Whether it likes or unlikes is up to onToggleLike.
        onToggleLike(track)
    }
}
