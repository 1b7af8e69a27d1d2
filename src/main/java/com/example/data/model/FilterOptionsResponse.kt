/*
 * Moshi-generated model of filter choices: optional genre and country lists.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilterOptionsResponse(
    val genre: List<GenreItem>?,
    val country: List<CountryItem>?
)
