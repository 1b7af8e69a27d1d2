/*
 * One download entry, with every field nullable to match the parser's lenient casts.
 */
package com.example.data.model

data class DownloadLinkItem(
    val name: String?,
    val link: String?,
    val subtitle: String?,
    val video_size: String?
)
