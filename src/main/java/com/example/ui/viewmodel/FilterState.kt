/*
 * Holds the filter values the user has chosen, all optional strings, plus a check for whether any
 * of them is set.
 */
package com.example.ui.viewmodel

data class FilterState(
    val type: String? = null,
    val dub: String? = null,
    val genreId: String? = null,
    val genreName: String? = null,
    val countryId: String? = null,
    val countryName: String? = null,
    val imdb: String? = null,
    val sortBy: String? = null,
    val yearFrom: String? = null,
    val yearTo: String? = null
) {
    /**
     * Null and empty strings both count as unset; type, genreName and countryName are not checked,
     * so a state with only type set returns false.
     */
    fun hasActiveFilters(): Boolean {
        return !genreId.isNullOrEmpty() ||
                !countryId.isNullOrEmpty() ||
                !dub.isNullOrEmpty() ||
                !imdb.isNullOrEmpty() ||
                !yearFrom.isNullOrEmpty() ||
                !yearTo.isNullOrEmpty() ||
                !sortBy.isNullOrEmpty()
    }
}
