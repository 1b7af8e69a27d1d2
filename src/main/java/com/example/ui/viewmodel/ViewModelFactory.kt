/*
 * Builds each screen's ViewModel by matching the requested class against a fixed list and handing
 * it the shared repository, preference store or database it needs. One factory instance holds all
 * three dependencies, so every ViewModel it creates gets the same objects. A class not in the list
 * is rejected with an exception.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.local.DataStoreManager
import com.example.data.local.room.AppDatabase
import com.example.data.repository.SevenMovieRepository

class ViewModelFactory(
    private val repository: SevenMovieRepository,
    private val dataStoreManager: DataStoreManager,
    private val appDatabase: AppDatabase
) : ViewModelProvider.Factory {

    /**
     * The first branch whose class is assignable to modelClass wins, so a request for a supertype
     * such as ViewModel itself would yield a HomeViewModel; each cast to T is unchecked and relies
     * on that match.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(HomeViewModel::class.java) ->
                HomeViewModel(repository) as T
            modelClass.isAssignableFrom(MoviesViewModel::class.java) ->
                MoviesViewModel(repository) as T
            modelClass.isAssignableFrom(SeriesViewModel::class.java) ->
                SeriesViewModel(repository) as T
            modelClass.isAssignableFrom(SearchViewModel::class.java) ->
                SearchViewModel(repository) as T
            modelClass.isAssignableFrom(DetailViewModel::class.java) ->
                DetailViewModel(repository, dataStoreManager) as T
            modelClass.isAssignableFrom(SavedContentViewModel::class.java) ->
                SavedContentViewModel(dataStoreManager, appDatabase) as T
            modelClass.isAssignableFrom(SettingsViewModel::class.java) ->
                SettingsViewModel(repository, dataStoreManager) as T
            modelClass.isAssignableFrom(NotificationsViewModel::class.java) ->
                NotificationsViewModel(repository) as T
            modelClass.isAssignableFrom(AboutViewModel::class.java) ->
                AboutViewModel(repository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
