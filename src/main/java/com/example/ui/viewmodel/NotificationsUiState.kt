/*
 * Three exclusive screen states for notifications: loading, a loaded list, or a readable error.
 */
package com.example.ui.viewmodel

import com.example.data.model.Notification

sealed interface NotificationsUiState {
    object Loading : NotificationsUiState
    data class Success(val notifications: List<Notification>) : NotificationsUiState
    data class Error(val message: String) : NotificationsUiState
}
