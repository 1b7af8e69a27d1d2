package com.example.ui.screens

/**
 * What the player plays: a link or a downloaded file. contentId keys the saved position; an
 * episode of a series has its own contentId, with seriesId and its season and episode titles.
 */
data class PlaybackRequest(
    val contentId: String,
    val title: String,
    val videoUrl: String,
    val seriesId: String? = null,
    val seasonTitle: String? = null,
    val episodeTitle: String? = null
)
