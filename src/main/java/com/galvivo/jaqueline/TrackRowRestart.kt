package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtTrackRowRestart(
    val track: Track,
    val firstToggle: Boolean,
    val secondToggle: Boolean,
    val number: Int,
    val thirdToggle: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // The three toggles share a type, and so do the three actions, so the compiler will not
        // catch two of them being swapped.
        return trackRowRestart(track, firstToggle, secondToggle, number, thirdToggle, firstAction, secondAction, thirdAction, changed, composer, forced)
    }
}
