/*
 * Country record read from JSON, keyed by the numeric country_id field.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountryItem(
    @Json(name = "country_id") val countryId: Int? = null,
    val name: String? = null
) {
    /**
     * Computed on each read, e.g. countryId 42 gives "42" and null gives an empty string.
     */
    val realId: String get() = countryId?.toString() ?: ""
}
