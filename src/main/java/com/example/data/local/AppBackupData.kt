/*
 * Top-level backup document that bundles favorites, continue-watching entries and download records
 * with a format version, app name and creation timestamp; every field has a default.
 */
package com.example.data.local

import com.example.data.model.ContentItem
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppBackupData(
    val version: Int = 1,
    val appName: String = "SevenMovie",
    val backupDate: Long = System.currentTimeMillis(),
    val favorites: List<ContentItem> = emptyList(),
    val continueWatching: List<ContinueWatchingItem> = emptyList(),
    val downloads: List<DownloadRecord> = emptyList()
)
