/*
 * Moshi model where every field is nullable and three snake_case JSON keys map to camelCase
 * properties through @Json.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notification(
    val id: Int?,
    val title: String?,
    val message: String?,
    val type: String?,
    @Json(name = "link_url") val linkUrl: String?,
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "created_at") val createdAt: String?
)
