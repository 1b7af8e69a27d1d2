/*
 * Lists every update-check result SettingsViewModel publishes: idle, checking, update available,
 * no update, or error.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppInfoResponse

sealed interface UpdateUiState {
    object Idle : UpdateUiState
    object Checking : UpdateUiState
    data class UpdateAvailable(val appInfo: AppInfoResponse) : UpdateUiState
    data class NoUpdate(val message: String) : UpdateUiState
    data class Error(val message: String) : UpdateUiState
}
