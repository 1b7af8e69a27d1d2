/*
 * Genre entry whose identifier may arrive as "id" or "genre_id".
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenreItem(
    val id: Int? = null,
    @Json(name = "genre_id") val genreId: Int? = null,
    val name: String? = null
) {
    /**
     * Prefers id over genreId, e.g. only genreId 7 gives "7"; both null give an empty string.
     */
    fun getRealId(): String {
        return (id ?: genreId)?.toString() ?: ""
    }
}
