/*
 * Holds the series screen's state in a StateFlow and fills it from the repository one page at a
 * time. loadNextPage is the single fetch path: it reads the current page and filters from the
 * state, calls either the filtered or the plain listing, appends de-duplicated results and
 * advances the page. applyFilters and refresh cancel the running page job through loadJob and
 * reset paging to page 1 before fetching again. Filter options load separately and never touch the
 * list or loadJob.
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
import kotlinx.coroutines.launch

class SeriesViewModel(private val repository: SevenMovieRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(SeriesUiState())
    val uiState: StateFlow<SeriesUiState> = _uiState.asStateFlow()
    /**
     * Tracks only the page-loading coroutine so a filter change or refresh can cancel it; the
     * filter-options coroutine is not stored here.
     */
    private var loadJob: Job? = null

    /**
     * Both calls launch coroutines right away, so filter options and the first page load at the
     * same time.
     */
    init {
        loadFilterOptions()
        loadNextPage()
    }

    fun loadFilterOptions() {
        _uiState.value = _uiState.value.copy(isLoadingFilters = true)
        viewModelScope.launch {
            try {
                val response = repository.getFilterOptions()
                _uiState.value = _uiState.value.copy(
                    genres = response.genre ?: emptyList(),
                    countries = response.country ?: emptyList(),
                    isLoadingFilters = false,
                    filterError = null
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoadingFilters = false,
                    filterError = ErrorUtils.getReadableErrorMessage(e)
                )
            }
        }
    }

    fun applyFilters(filters: FilterState) {
        loadJob?.cancel()
        // isLoading must be forced back to false here, because a cancelled job rethrows without
        // clearing it and loadNextPage would otherwise return early.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            filterState = filters,
            page = 1,
            isEndReached = false,
            series = emptyList(),
            error = null
        )
        // State is reset first and a running load cancelled, so this fetches page 1 under the new
        // filters.
        loadNextPage()
    }

    fun clearFilters() {
        applyFilters(FilterState())
    }

    fun refresh() {
        loadJob?.cancel()
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            isRefreshing = true,
            page = 1,
            isEndReached = false,
            series = emptyList(),
            error = null
        )
        loadNextPage(true)
    }

    fun loadNextPage(isRefresh: Boolean = false) {
        val currentState = _uiState.value
        // Skips the call while a page is loading or after an empty page, unless this is a refresh.
        if (currentState.isLoading || (currentState.isEndReached && !isRefresh)) return

        _uiState.value = currentState.copy(isLoading = !isRefresh)

        loadJob = viewModelScope.launch {
            try {
                val activeFilters = _uiState.value.filterState
                // Uses the page from the snapshot taken before launch; a stored page of 3 fetches
                // page 3 and then stores 4.
                val pageToFetch = if (isRefresh) 1 else currentState.page
                val response = if (activeFilters.hasActiveFilters()) {
                    // Maps "new" to "YearNew" and "old" to "YearOld"; any other value goes to the
                    // API unchanged.
                    val apiSort = when (activeFilters.sortBy) {
                        "new" -> "YearNew"
                        "old" -> "YearOld"
                        else -> activeFilters.sortBy
                    }
                    repository.getFilterContentList(
                        type = "serie",
                        dub = activeFilters.dub,
                        genre = activeFilters.genreId,
                        country = activeFilters.countryId,
                        imdb = activeFilters.imdb,
                        sortBy = apiSort,
                        yearFrom = activeFilters.yearFrom,
                        yearTo = activeFilters.yearTo,
                        page = pageToFetch
                    )
                } else {
                    repository.getContentList("series", page = pageToFetch)
                }

                // An empty page marks the end, which blocks further non-refresh loads until
                // filters change or a refresh resets it.
                val endReached = response.isEmpty()
                val updatedSeries = if (isRefresh) response else currentState.series + response
                // distinctBy keeps the first item for each id, so an item repeated on a later page
                // stays at its earlier position.
                val uniqueSeries = updatedSeries.distinctBy { it.id }

                _uiState.value = _uiState.value.copy(
                    series = uniqueSeries,
                    isLoading = false,
                    isRefreshing = false,
                    error = null,
                    page = pageToFetch + 1,
                    isEndReached = endReached
                )
            } catch (e: Exception) {
                // Cancellation from applyFilters or refresh must propagate rather than show as an
                // error message.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    error = com.example.util.ErrorUtils.getReadableErrorMessage(e)
                )
            }
        }
    }
}
