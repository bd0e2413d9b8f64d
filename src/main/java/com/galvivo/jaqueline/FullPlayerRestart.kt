/*
 * Holds the full player's arguments from one call, together with the two changed values, and
 * passes them back to fullPlayerRestart on invoke, returning its result. It has the (Composer,
 * Int) function shape, so it can be stored and called later.
 */
package com.galvivo.jaqueline

import android.content.Context
import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class FullPlayerRestart(
    val track: Track,
    val isPlaying: Boolean,
    val isLiked: Boolean,
    val position: Int,
    val duration: Int,
    val isShuffle: Boolean,
    val isLoading: Boolean,
    val isLyricsEnabled: Boolean,
    val onCollapse: Function0<*>,
    val onPrev: Function0<*>,
    val onPlayPause: Function0<*>,
    val onNext: Function0<*>,
    val onShuffle: Function0<*>,
    val onToggleLike: Function0<*>,
    val onAdd: Function0<*>,
    val onDownload: Function0<*>,
    val context: Context,
    val changed: Int,
    val changedHigh: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Each call reuses the captured context and callbacks, so a replay acts on the objects from
     * the time of capture.
     */
    override fun invoke(composer: Composer, forced: Int): Any? {
        // The five toggles, eight actions and the ints each share a type, so their order is checked
        // only by position.
        return fullPlayerRestart(track, isPlaying, isLiked, position, duration, isShuffle, isLoading, isLyricsEnabled, onCollapse, onPrev, onPlayPause, onNext, onShuffle, onToggleLike, onAdd, onDownload, context, changed, changedHigh, composer, forced)
    }
}
