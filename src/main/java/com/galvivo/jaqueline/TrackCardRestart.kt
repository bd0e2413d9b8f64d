package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtTrackCardRestart(
    val track: Track,
    val number: Int?,
    val firstToggle: Boolean,
    val secondToggle: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // changed and defaults are both Int, so the compiler does not check their order. It must
        // keep matching trackCardRestart, and number may be null.
        return trackCardRestart(track, number, firstToggle, secondToggle, firstAction, secondAction, thirdAction, fourthAction, changed, defaults, composer, forced)
    }
}
