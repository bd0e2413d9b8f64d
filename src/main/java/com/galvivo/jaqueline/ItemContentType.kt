/*
 * Maps a list index to its track's content type, and an out-of-range index throws.
 */
package com.galvivo.jaqueline

class ItemContentType (private val contentType: (Track) -> Any?, private val items: List<Track>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
