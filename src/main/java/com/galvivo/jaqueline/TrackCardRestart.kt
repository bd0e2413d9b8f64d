/*
 * Bundles the arguments of one track card call and forwards them on invoke to trackCardRestart,
 * with the caller's composer and forced value, returning its result. The four callbacks all share
 * one type as well, so a swap between them would compile.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class TrackCardRestart(
    val track: Track,
    val number: Int?,
    val isPlaying: Boolean,
    val isLiked: Boolean,
    val onClick: Function0<*>,
    val onToggleLike: Function0<*>,
    val onAdd: Function0<*>,
    val onOffline: Function0<*>,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // changed and defaults are both Int, so the compiler does not check their order. It must
        // keep matching trackCardRestart, and number may be null.
        return trackCardRestart(track, number, isPlaying, isLiked, onClick, onToggleLike, onAdd, onOffline, changed, defaults, composer, forced)
    }
}
