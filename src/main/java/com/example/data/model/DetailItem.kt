/*
 * Detail record read from JSON by Moshi, where only id is required and several properties come
 * from differently named keys such as poster_url.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailItem(
    val id: String,
    val title: String?,
    @Json(name = "poster_url") val image: String?,
    @Json(name = "imdb_rating") val imdb: String?,
    val year: String?,
    @Json(name = "description") val desc: String?,
    val genre: String?,
    val country: String?,
    @Json(name = "is_duble") val dubbed: String?,
    val download_link: Any?
)
