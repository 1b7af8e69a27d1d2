/*
 * Moshi-generated model holding optional Android and Windows download strings.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadsInfo(
    val android: String?,
    val windows: String?
)
