/*
 * Maps a list index to the key of the track at that index.
 */
package com.galvivo.jaqueline

class ItemKey (private val key: (Track) -> Any, private val items: List<Track>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
