/*
 * Result of a download request: a success flag, an optional link and an optional detail.
 */
package com.galvivo.jaqueline

data class NodeDownloadResponse(
    val is_success: Boolean,
    val link: String?,
    val detail: String?
)
