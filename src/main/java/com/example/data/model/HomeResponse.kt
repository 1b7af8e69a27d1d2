/*
 * Moshi model of a JSON object with five nullable ContentItem lists and one nullable AdItem list.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeResponse(
    @Json(name = "NewMovie") val newMovie: List<ContentItem>?,
    @Json(name = "NewSerie") val newSerie: List<ContentItem>?,
    @Json(name = "updated_serie") val updatedSerie: List<ContentItem>?,
    @Json(name = "Nostalgy") val nostalgy: List<ContentItem>?,
    @Json(name = "iran") val iran: List<ContentItem>?,
    val _platform_ads: List<AdItem>?
)
