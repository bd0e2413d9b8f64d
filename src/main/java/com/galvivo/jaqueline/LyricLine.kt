package com.galvivo.jaqueline

/**
 * One line of a track's lyrics; time is in whole seconds from the start of the track.
 */
data class LyricLine(val time: Int, val text: String)
