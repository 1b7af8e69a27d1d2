/*
 * Keeps a paged, filterable movie list and the filter choices in one state flow for the screen to
 * observe. On creation it starts loading the filter options and the first page. applyFilters and
 * refresh cancel any page load still running, clear the list and page counter, then call
 * loadNextPage. loadNextPage uses the filtered endpoint or the plain list, appends the new items
 * and advances the page. The single loadJob field lets a newer load cancel a stale one.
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

class MoviesViewModel(private val repository: SevenMovieRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(MoviesUiState())
    val uiState: StateFlow<MoviesUiState> = _uiState.asStateFlow()
    /**
     * Tracks only the latest page load so applyFilters and refresh can cancel it; filter option
     * loading is not tracked here.
     */
    private var loadJob: Job? = null

    init {
        loadFilterOptions()
        loadNextPage()
    }

    fun loadFilterOptions() {
        _uiState.value = _uiState.value.copy(isLoadingFilters = true)
        viewModelScope.launch {
            try {
                val response = repository.getFilterOptions()
                // Copies the state as it is when the response arrives, so list and page fields
                // changed by a load in the meantime are kept.
                _uiState.value = _uiState.value.copy(
                    genres = response.genre ?: emptyList(),
                    countries = response.country ?: emptyList(),
                    isLoadingFilters = false,
                    filterErrorMessage = null
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoadingFilters = false,
                    filterErrorMessage = ErrorUtils.getReadableErrorMessage(e)
                )
            }
        }
    }

    fun applyFilters(filters: FilterState) {
        // Resetting page and list first makes loadNextPage fetch page 1 under the new filters; a
        // load still running for the old filters is cancelled.
        loadJob?.cancel()
        // isLoading must be cleared here, because the cancelled job will not reach its own reset
        // and loadNextPage would otherwise return at its guard.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            movies = emptyList(),
            errorMessage = null,
            page = 1,
            isEndReached = false,
            filterState = filters
        )
        loadNextPage()
    }

    fun clearFilters() {
        val resetFilter = FilterState()
        applyFilters(resetFilter)
    }

    fun refresh() {
        loadJob?.cancel()
        // Same reset as applyFilters, but the filters are kept and isRefreshing drives the
        // indicator instead of isLoading.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            movies = emptyList(),
            isRefreshing = true,
            page = 1,
            isEndReached = false,
            errorMessage = null
        )
        loadNextPage(isRefresh = true)
    }

    fun loadNextPage(isRefresh: Boolean = false) {
        val currentState = _uiState.value
        // Only one load runs at a time, and once the end is reached only a refresh can fetch
        // again.
        if (currentState.isLoading || (currentState.isEndReached && !isRefresh)) return

        // A refresh is tracked by isRefreshing, so it does not set isLoading
        _uiState.value = currentState.copy(isLoading = !isRefresh)
        loadJob = viewModelScope.launch {
            try {
                val filterState = _uiState.value.filterState
                // currentState.page was read before launch; after a reset it is 1, so page 1 is
                // fetched and page becomes 2.
                val pageToLoad = if (isRefresh) 1 else currentState.page
                
                val hasActiveFilters = filterState.hasActiveFilters()
                val itemsFetched = if (hasActiveFilters) {
                    // The UI keys "new" and "old" map to the API values; any other value is passed
                    // through unchanged.
                    val sortByApi = when(filterState.sortBy) {
                        "new" -> "YearNew"
                        "old" -> "YearOld"
                        else -> filterState.sortBy
                    }
                    repository.getFilterContentList(
                        type = "movie",
                        dub = filterState.dub,
                        genre = filterState.genreId,
                        country = filterState.countryId,
                        imdb = filterState.imdb,
                        sortBy = sortByApi,
                        yearFrom = filterState.yearFrom,
                        yearTo = filterState.yearTo,
                        page = pageToLoad
                    )
                } else {
                    repository.getContentList("movies", page = pageToLoad)
                }
                
                // An empty page marks the end, so the next loadNextPage without refresh does
                // nothing.
                val isLastPage = itemsFetched.isEmpty()
                // A refresh replaces the list; otherwise the new items are appended to the list
                // captured before the request.
                val newList = if (isRefresh) itemsFetched else currentState.movies + itemsFetched
                
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    movies = newList.distinctBy { it.id },
                    page = pageToLoad + 1,
                    isEndReached = isLastPage,
                    errorMessage = null
                )
            } catch (e: Exception) {
                // Rethrowing cancellation keeps a cancelled load from writing an error over the
                // state just reset by applyFilters or refresh.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    errorMessage = ErrorUtils.getReadableErrorMessage(e)
                )
            }
        }
    }
}
