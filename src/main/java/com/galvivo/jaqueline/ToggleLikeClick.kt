/*
 * Binds a track to the like-toggle callback as a no-argument click handler.
 */
package com.galvivo.jaqueline

class ToggleLikeClick (private val onToggleLike: (Track) -> Unit, private val track: Track) : () -> Unit {
    override fun invoke() {
        onToggleLike(track)
    }
}
