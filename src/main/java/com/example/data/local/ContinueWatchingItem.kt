/*
 * Serializable playback-progress record for one piece of content; only contentId and title are
 * required, and every other field takes its default when absent, with lastWatched defaulting to
 * construction time.
 */
package com.example.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContinueWatchingItem(
    val contentId: String,
    val title: String,
    val poster: String? = null,
    val position: Long = 0,
    val duration: Long = 0,
    val videoUrl: String? = null,
    val seriesId: String? = null,
    val seasonTitle: String? = null,
    val episodeTitle: String? = null,
    val playlistJson: String? = null,
    val isWatched: Boolean = false,
    val lastWatched: Long = System.currentTimeMillis()
)
