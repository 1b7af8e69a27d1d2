/*
 * Defines the Room table "downloads", with one row per download keyed by id, holding its source
 * URL, an optional local URI, a status code, progress and byte counts.
 */
package com.example.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * timestamp defaults to the wall-clock time in milliseconds when the instance is built, unless the
 * caller passes a value.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey val id: String,
    val contentId: String,
    val title: String,
    val subtitle: String?,
    val videoUrl: String,
    val localUri: String?,
    val sizeStr: String?,
    val status: Int,
    val progress: Float,
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val speedText: String,
    val etaText: String,
    val timestamp: Long = System.currentTimeMillis()
)
