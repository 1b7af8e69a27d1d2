/*
 * Models the About screen as loading, a loaded response, or a readable error message.
 */
package com.example.ui.viewmodel

import com.example.data.model.AboutResponse

sealed interface AboutUiState {
    object Loading : AboutUiState
    data class Success(val aboutInfo: AboutResponse) : AboutUiState
    data class Error(val message: String) : AboutUiState
}
