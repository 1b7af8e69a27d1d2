/*
 * Fetches the About information from the repository when created and exposes progress as a
 * read-only state flow of Loading, Success or Error. Screens collect uiState, and calling
 * loadAboutInfo again refetches.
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

class AboutViewModel(private val repository: SevenMovieRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<AboutUiState>(AboutUiState.Loading)
    val uiState: StateFlow<AboutUiState> = _uiState.asStateFlow()

    init {
        loadAboutInfo()
    }

    fun loadAboutInfo() {
        viewModelScope.launch {
            // Resetting to Loading first means a repeat call clears an earlier Success or Error
            // before the new fetch.
            _uiState.value = AboutUiState.Loading
            try {
                val info = repository.getAbout()
                _uiState.value = AboutUiState.Success(info)
            } catch (e: Exception) {
                _uiState.value = AboutUiState.Error(ErrorUtils.getReadableErrorMessage(e))
            }
        }
    }
}
