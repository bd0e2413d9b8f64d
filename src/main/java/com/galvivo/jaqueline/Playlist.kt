/*
 * Display model for a playlist card or header; an icon, when set, replaces the cover.
 */
package com.galvivo.jaqueline

import androidx.compose.ui.graphics.vector.ImageVector

data class Playlist(
    val id: String,
    val title: String,
    val cover: String,
    val isAI: Boolean = false,
    val icon: ImageVector? = null
)
