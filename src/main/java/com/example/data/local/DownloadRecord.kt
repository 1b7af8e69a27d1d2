/*
 * Holds one download's identifiers, source URL, optional local file data and a timestamp
 * defaulting to creation time.
 */
package com.example.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadRecord(
    val id: String,
    val contentId: String,
    val title: String,
    val subtitle: String?,
    val localUri: String?,
    val videoUrl: String,
    val downloadId: Long,
    val size: String?,
    val timestamp: Long = System.currentTimeMillis()
)
