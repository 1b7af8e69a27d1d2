/*
 * Models the home screen as loading, loaded with a HomeResponse, or failed with a message.
 */
package com.example.ui.viewmodel

import com.example.data.model.HomeResponse

sealed interface HomeUiState {
    object Loading : HomeUiState
    data class Success(val data: HomeResponse) : HomeUiState
    data class Error(val message: String) : HomeUiState
}
