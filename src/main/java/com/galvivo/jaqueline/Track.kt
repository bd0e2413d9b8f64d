/*
 * Song metadata that Gson stores in preference maps, with defaults for optional fields.
 */
package com.galvivo.jaqueline

data class Track(
    val id: String,
    val title: String,
    val artist: String,
    val cover: String,
    var album: String = "",
    var duration: Int = 0,
    val lyrics: List<LyricLine> = emptyList(),
    var source: String = "youtube"
)
