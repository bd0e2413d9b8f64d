package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtRecycleBinItemCardRestart(
    val playlist: Playlist,
    val firstToggle: Boolean,
    val list: List<*>,
    val track: Track?,
    val map: Map<*, *>,
    val secondToggle: Boolean,
    val callback: Function2<*, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdHandler: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val changed: Int,
    val changedHigh: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // changed, changedHigh and defaults are all Int and are passed through unaltered. Swapping
        // any two would still compile but would feed one value into another's slot.
        return recycleBinItemCardRestart(playlist, firstToggle, list, track, map, secondToggle, callback, firstHandler, secondHandler, thirdHandler, firstAction, secondAction, changed, changedHigh, defaults, composer, forced)
    }
}
