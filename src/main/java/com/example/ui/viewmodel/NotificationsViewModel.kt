/*
 * Loads notifications into one state flow that moves from Loading to Success or Error. It loads on
 * creation and again on each loadNotifications call. markAsRead sends a read mark to the
 * repository and leaves that state untouched.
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

class NotificationsViewModel(private val repository: SevenMovieRepository) : ViewModel() {


    private val _uiState = MutableStateFlow<NotificationsUiState>(NotificationsUiState.Loading)
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    init {
        loadNotifications()
    }

    fun loadNotifications() {
        viewModelScope.launch {
            // Each call shows Loading again and launches its own coroutine; an earlier call is not
            // cancelled.
            _uiState.value = NotificationsUiState.Loading
            try {
                val response = repository.getNotifications()
                // A missing list in the response is shown as an empty Success, not as an Error.
                _uiState.value = NotificationsUiState.Success(response.notifications ?: emptyList())
            } catch (e: Exception) {
                _uiState.value = NotificationsUiState.Error(ErrorUtils.getReadableErrorMessage(e))
            }
        }
    }

    /**
     * The displayed list is not updated here; it changes only on the next loadNotifications.
     */
    fun markAsRead(notificationId: Int) {
        viewModelScope.launch {
            try {
                repository.markNotificationRead(notificationId)
            } catch (e: Exception) {
                // Failures to mark as read are ignored
            }
        }
    }
}
