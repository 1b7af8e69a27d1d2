/*
 * Holds an app-info payload whose properties may all be null, and Moshi serializes it through
 * AppInfoResponseJsonAdapter.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppInfoResponse(
    val app_name: String?,
    val version: String?,
    val update_required: Boolean?,
    val message: String?,
    val description: String?,
    val downloads: DownloadsInfo?,
    val _platform_ads: List<AdItem>?,
    val _platform_meta: PlatformMeta?
)
