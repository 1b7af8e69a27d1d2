/*
 * Represents backup progress: idle, exported JSON with a message, a successful import message, or
 * a failure message.
 */
package com.example.ui.viewmodel

sealed interface BackupUiState {
    object Idle : BackupUiState
    data class ExportSuccess(val json: String, val message: String) : BackupUiState
    data class ImportSuccess(val message: String) : BackupUiState
    data class Error(val message: String) : BackupUiState
}
