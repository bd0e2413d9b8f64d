package com.galvivo.jaqueline

/**
 * Ação de clique para remover um track da lista offline (Library).
 */
class RemoveOfflineTrackClick(
    private val onRemoveOffline: (Track) -> Unit,
    private val track: Track
) : () -> Unit {
    override fun invoke() {
        // Removal happens in onRemoveOffline; this only forwards the track.
        onRemoveOffline(track)
    }
}
