/*
 * Holds one immutable value for a paged ContentItem list, with its loading, refresh, error and end
 * flags, plus a FilterState and the genre and country options with their own loading and error
 * fields.
 */
package com.example.ui.viewmodel

import com.example.data.model.ContentItem
import com.example.data.model.CountryItem
import com.example.data.model.GenreItem

data class MoviesUiState(
    val movies: List<ContentItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val page: Int = 1,
    val isEndReached: Boolean = false,
    val filterState: FilterState = FilterState(),
    val genres: List<GenreItem> = emptyList(),
    val countries: List<CountryItem> = emptyList(),
    val isLoadingFilters: Boolean = false,
    val filterErrorMessage: String? = null
)
