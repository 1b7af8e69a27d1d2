/*
 * Loads the detail of one content item into a DetailUiState stream, and also exposes that item's
 * favorite flag and saved playback position from DataStoreManager. loadContentDetail drives
 * everything: it resets the state to Loading, starts separate coroutines that read the favorite
 * flag and the resume position, then fetches the detail from the repository and parses its
 * download data. toggleFavorite depends on the favorite flag having been read first, because it
 * chooses between add and remove from that flag. continueWatchingFlow is passed straight through
 * from DataStoreManager.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import com.example.data.model.ContentItem
import com.example.data.model.DownloadDataParser
import com.example.data.repository.SevenMovieRepository
import com.example.util.ErrorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DetailViewModel(
    private val repository: SevenMovieRepository,
    private val dataStoreManager: DataStoreManager
) : ViewModel() {

    private val _uiState = MutableStateFlow<DetailUiState>(DetailUiState.Loading)
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    private val _isFavorite = MutableStateFlow(false)
    val isFavorite: StateFlow<Boolean> = _isFavorite.asStateFlow()

    private val _resumePosition = MutableStateFlow(0L)
    val resumePosition: StateFlow<Long> = _resumePosition.asStateFlow()

    val continueWatchingFlow: Flow<List<ContinueWatchingItem>> = dataStoreManager.continueWatchingFlow

    fun loadContentDetail(id: String) {
        viewModelScope.launch {
            // Resetting on every call lets a reload replace an earlier Success or Error.
            _uiState.value = DetailUiState.Loading
            // Both calls start their own coroutines and are not awaited, so they run alongside the
            // fetch, and this try block does not catch their failures.
            checkFavoriteStatus(id)
            loadResumePosition(id)
            try {
                val response = repository.getContentDetail(id)
                // Only the first element of details is used; a null or empty list goes to the
                // Error branch.
                val item = response.details?.firstOrNull()
                if (item != null) {
                    val parsedDownloads = DownloadDataParser.parse(item.download_link)
                    // Missing ads become an empty list, so Success never holds a null ad list.
                    _uiState.value = DetailUiState.Success(item, parsedDownloads, response._platform_ads ?: emptyList())
                } else {
                    _uiState.value = DetailUiState.Error("محتوا یافت نشد.")
                }
            } catch (e: Exception) {
                // Any exception from the fetch or from parsing ends up here as a readable message.
                _uiState.value = DetailUiState.Error(ErrorUtils.getReadableErrorMessage(e))
            }
        }
    }

    private fun checkFavoriteStatus(id: String) {
        viewModelScope.launch {
            _isFavorite.value = dataStoreManager.isFavorite(id)
        }
    }

    private fun loadResumePosition(id: String) {
        viewModelScope.launch {
            _resumePosition.value = dataStoreManager.getPlaybackPosition(id)
        }
    }

    fun toggleFavorite(contentItem: ContentItem) {
        viewModelScope.launch {
            // The choice comes from the in-memory flag, not the store; before checkFavoriteStatus
            // has finished, the flag is still false, so a tap adds the item.
            if (_isFavorite.value) {
                dataStoreManager.removeFavorite(contentItem.id)
                _isFavorite.value = false
            } else {
                dataStoreManager.addFavorite(contentItem)
                _isFavorite.value = true
            }
        }
    }
}
