package com.galvivo.jaqueline

/**
 * Ação de clique no botão "adicionar" de um track da lista offline (Library).
 */
class AddOfflineTrackClick(
    private val onAddClick: (Track) -> Unit,
    private val track: Track
) : () -> Unit {
    override fun invoke() {
        // Forwards the track unchanged; onAddClick decides what adding means.
        onAddClick(track)
    }
}
