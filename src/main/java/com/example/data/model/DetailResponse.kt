/*
 * Response holding detail items under the JSON key detiles, plus optional ad items.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailResponse(
    @Json(name = "detiles") val details: List<DetailItem>?,
    val _platform_ads: List<AdItem>?
)
