package com.galvivo.jaqueline

/**
 * A playlist the user made, stored by SessionManager with Gson and keyed by its id ("pl_…").
 */
data class CustomPlaylist(
    val id: String,
    val title: String,
    val cover: String,
    val tracks: List<Track>
)
