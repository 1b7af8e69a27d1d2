/*
 * Loads the home screen's data from the repository and publishes it as a read-only StateFlow. The
 * flow moves from Loading to either Success, which holds the result, or Error, which holds a
 * readable message.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.SevenMovieRepository
import com.example.util.ErrorUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val repository: SevenMovieRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // Loading begins as soon as the view model is created, so the screen gets a first result
        // without calling anything.
        loadHomeData()
    }

    /** Public so the screen can retry; each call starts again from Loading. */
    fun loadHomeData() {
        viewModelScope.launch {
            _uiState.value = HomeUiState.Loading
            try {
                _uiState.value = HomeUiState.Success(repository.getHomeData())
            } catch (e: Exception) {
                // Any exception from getHomeData ends in Error, and the message shown comes from
                // ErrorUtils rather than from the raw exception.
                _uiState.value = HomeUiState.Error(ErrorUtils.getReadableErrorMessage(e))
            }
        }
    }
}
