/*
 * Describes one content entry in which only id is required, and the image property travels as the
 * JSON key thumbnail_url.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContentItem(
    val id: String,
    val title: String?,
    @Json(name = "thumbnail_url") val image: String?,
    val imdb: String?,
    val year: String?,
    val genre: String?,
    val country: String?,
    val desc: String?,
    val dubbed: String?
)
