/*
 * Holds one ad record from JSON; every field may be null, and imageUrl is read from the image_url
 * key.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdItem(
    val id: Int?,
    val title: String?,
    val link_url: String?,
    @Json(name = "image_url") val imageUrl: String?,
    val slot: String?,
    val priority: Int?
)
