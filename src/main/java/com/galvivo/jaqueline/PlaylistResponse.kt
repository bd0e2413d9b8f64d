/*
 * Server playlist record whose tracks field holds a JSON string that the caller decodes.
 */
package com.galvivo.jaqueline

data class PlaylistResponse(
    val id: String,
    val title: String,
    val cover: String,
    val tracks: String
)
