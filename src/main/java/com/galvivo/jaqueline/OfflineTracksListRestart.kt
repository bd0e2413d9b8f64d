package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtRecycleBinViewListsRestart(
    val user: User?,
    val toggle: Boolean,
    val firstList: List<*>,
    val secondList: List<*>,
    val track: Track?,
    val map: Map<*, *>,
    val callback: Function2<*, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdHandler: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // Arguments go in declaration order, and only composer and forced change per call. A
        // replay reuses the captured list and map references.
        return recycleBinViewListsRestart(user, toggle, firstList, secondList, track, map, callback, firstHandler, secondHandler, thirdHandler, changed, composer, forced)
    }
}
