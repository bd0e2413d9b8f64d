/*
 * Bundles the arguments of one track row call and forwards them on invoke to trackRowRestart, with
 * the caller's composer and forced value, returning its result. number is a plain non-null Int
 * even when showNumber is false.
 */
package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class TrackRowRestart(
    val track: Track,
    val isPlaying: Boolean,
    val isLiked: Boolean,
    val number: Int,
    val showNumber: Boolean,
    val onClick: Function0<*>,
    val onToggleLike: Function0<*>,
    val onAdd: Function0<*>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // The three toggles share a type, and so do the three actions, so the compiler will not
        // catch two of them being swapped.
        return trackRowRestart(track, isPlaying, isLiked, number, showNumber, onClick, onToggleLike, onAdd, changed, composer, forced)
    }
}
