/*
 * Turns a playlist click handler and one playlist into a no-argument callback, for places that
 * take a plain click action.
 */
package com.galvivo.jaqueline

internal class HomeViewPlaylistClick(
    private val onPlaylistClick: Function1<Playlist, Unit>,
    private val playlist: Playlist
) : Function0<Unit> {

    /**
     * Every call passes the same playlist captured at construction.
     */
    override fun invoke() {
        onPlaylistClick.invoke(playlist)
    }
}
