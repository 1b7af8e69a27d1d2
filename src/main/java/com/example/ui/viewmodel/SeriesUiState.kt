/*
 * Immutable snapshot of the series screen: loaded items with paging and loading flags, the chosen
 * filters, and the genre and country options with their own loading and error fields.
 */
package com.example.ui.viewmodel

import com.example.data.model.ContentItem
import com.example.data.model.CountryItem
import com.example.data.model.GenreItem

data class SeriesUiState(
    val series: List<ContentItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val page: Int = 1,
    val isEndReached: Boolean = false,
    val filterState: FilterState = FilterState(),
    // Filter options
    val genres: List<GenreItem> = emptyList(),
    val countries: List<CountryItem> = emptyList(),
    val isLoadingFilters: Boolean = false,
    val filterError: String? = null
)
