package com.galvivo.jaqueline

import android.content.Context
import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtTrackRowContextRestart(
    val track: Track,
    val firstToggle: Boolean,
    val secondToggle: Boolean,
    val firstNumber: Int,
    val secondNumber: Int,
    val thirdToggle: Boolean,
    val fourthToggle: Boolean,
    val fifthToggle: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val fifthAction: Function0<*>,
    val sixthAction: Function0<*>,
    val seventhAction: Function0<*>,
    val eighthAction: Function0<*>,
    val context: Context,
    val changed: Int,
    val changedHigh: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // The argument count and types select this trackRowRestart overload, not the one used by
        // MainActivityKtTrackRowRestart. The five toggles, eight actions and three trailing ints
        // each share a type, so their order is checked only by position.
        return trackRowRestart(track, firstToggle, secondToggle, firstNumber, secondNumber, thirdToggle, fourthToggle, fifthToggle, firstAction, secondAction, thirdAction, fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, context, changed, changedHigh, composer, forced)
    }
}
