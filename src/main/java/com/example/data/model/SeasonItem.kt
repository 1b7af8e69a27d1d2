/*
 * Holds a session title with its download links, and both may be null.
 */
package com.example.data.model

data class SeasonItem(
    val session_title: String?,
    val links: List<DownloadLinkItem>?
)
