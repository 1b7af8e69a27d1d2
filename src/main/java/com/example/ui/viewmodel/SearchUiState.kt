/*
 * A snapshot of the search screen: the query, the results gathered so far, loading and error
 * status, the next page to fetch and whether paging has ended.
 */
package com.example.ui.viewmodel

import com.example.data.model.ContentItem

data class SearchUiState(
    val query: String = "",
    val results: List<ContentItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val page: Int = 1,
    val isEndReached: Boolean = false
)
