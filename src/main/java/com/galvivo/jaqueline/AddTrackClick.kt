/*
 * Binds a track to the add callback, giving a no-argument click handler.
 */
package com.galvivo.jaqueline

class AddTrackClick (private val onAddClick: (Track) -> Unit, private val track: Track) : () -> Unit {
    override fun invoke() {
        onAddClick(track)
    }
}
