/*
 * Exposes the saved favorites, continue-watching entries and download records to the UI as state
 * flows, and removes single entries on request. Each list comes from a store's flow through
 * stateIn in viewModelScope and starts empty. Removals write to the same stores instead of editing
 * the lists, so the lists change only through what those flows emit.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import com.example.data.local.room.AppDatabase
import com.example.data.local.room.DownloadEntity
import com.example.data.model.ContentItem
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SavedContentViewModel(
    private val dataStoreManager: DataStoreManager,
    private val appDatabase: AppDatabase
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream collection running for five seconds after the last
     * collector leaves, so a short gap such as a configuration change does not restart it.
     */
    val favorites: StateFlow<List<ContentItem>> = dataStoreManager.favoritesFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    val continueWatching: StateFlow<List<ContinueWatchingItem>> = dataStoreManager.continueWatchingFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    val downloads: StateFlow<List<DownloadEntity>> = appDatabase.downloadDao().getAllDownloads()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun removeFromFavorites(contentId: String) {
        viewModelScope.launch {
            dataStoreManager.removeFavorite(contentId)
        }
    }

    fun removeContinueWatching(contentId: String) {
        viewModelScope.launch {
            dataStoreManager.removeContinueWatching(contentId)
        }
    }

    /**
     * Downloads are deleted by record id, while the other two removals take a content id.
     */
    fun removeDownload(recordId: String) {
        viewModelScope.launch {
            appDatabase.downloadDao().deleteDownload(recordId)
        }
    }
}
