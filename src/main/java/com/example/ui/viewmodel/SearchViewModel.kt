/*
 * Runs a paged search as the user types. onQueryChanged shows the new text at once and also feeds
 * a flow that is debounced and filtered for distinct values. Each query that passes cancels any
 * page load, resets the state and fetches page 1. loadNextPage then appends later pages, but only
 * for the query whose results are listed. performSearch writes the results, the next page number
 * and the end flag into the one state flow.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.SevenMovieRepository
import com.example.util.ErrorUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: SevenMovieRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    private val _queryFlow = MutableStateFlow("")
    // The query whose results are listed, and the load of their next page.
    private var searchedQuery = ""
    private var nextPageJob: Job? = null

    init {
        viewModelScope.launch {
            _queryFlow
                .debounce(500) // 500ms debounce logic
                .distinctUntilChanged()
                .collect { q ->
                    nextPageJob?.cancel()
                    searchedQuery = q
                    if (q.trim().isEmpty()) {
                        _uiState.value = SearchUiState(query = q)
                    } else {
                        _uiState.value = SearchUiState(query = q, isLoading = true)
                        // This call runs inside the collector, so the next debounced query is not
                        // handled until it returns.
                        performSearch(q, page = 1)
                    }
                }
        }
    }

    fun onQueryChanged(newQuery: String) {
        _uiState.value = _uiState.value.copy(query = newQuery)
        _queryFlow.value = newQuery
    }

    fun loadNextPage() {
        val s = _uiState.value
        // A query still being typed has no results of its own to page yet.
        if (!s.isLoading && !s.isEndReached && s.query.trim().isNotEmpty() && s.query == searchedQuery) {
            _uiState.value = s.copy(isLoading = true)
            nextPageJob = viewModelScope.launch {
                // s.page already holds the next page number, because each result stores page + 1.
                performSearch(s.query, s.page)
            }
        }
    }

    private suspend fun performSearch(query: String, page: Int) {
        try {
            val remote = repository.getContentList("search", page, query)
            val currentList = _uiState.value.results
            // Page 1 replaces the list and later pages are appended. Fewer than 10 items ends
            // paging: for example, 7 results on page 2 set page to 3 and isEndReached to true.
            _uiState.value = _uiState.value.copy(
                results = if (page == 1) remote else currentList + remote,
                isLoading = false,
                error = null,
                page = page + 1,
                isEndReached = remote.isEmpty() || remote.size < 10
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled page load does not appear as an error
            // message.
            if (e is CancellationException) throw e
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = ErrorUtils.getReadableErrorMessage(e)
            )
        }
    }
}
