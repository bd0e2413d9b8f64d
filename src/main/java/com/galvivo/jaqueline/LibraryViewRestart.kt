package com.galvivo.jaqueline

import androidx.compose.runtime.Composer

// Recomposition callback that replays the captured arguments.
class MainActivityKtRecycleBinViewMapsRestart(
    val user: User?,
    val firstMap: Map<*, *>,
    val secondMap: Map<*, *>,
    val thirdMap: Map<*, *>,
    val track: Track?,
    val callback: Function2<*, *, *>,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, forced: Int): Any? {
        // Only composer and forced come from the caller. Every other argument, including changed,
        // is passed through exactly as captured, in the order recycleBinViewMapsRestart declares
        // them.
        return recycleBinViewMapsRestart(user, firstMap, secondMap, thirdMap, track, callback, firstHandler, secondHandler, thirdHandler, fourthHandler, changed, composer, forced)
    }
}
