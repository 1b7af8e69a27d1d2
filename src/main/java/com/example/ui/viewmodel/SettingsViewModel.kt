/*
 * Runs the settings screen's update check and its backup export, import and clear actions, and
 * publishes each outcome through two read-only state flows. Each action starts a coroutine in
 * viewModelScope, calls the repository or DataStoreManager, and then writes one result state. Any
 * exception is caught and turned into an Error state. The UI watches updateState and backupState,
 * and calls resetUpdateState or resetBackupState to return them to Idle once a result has been
 * shown.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.local.DataStoreManager
import com.example.data.repository.SevenMovieRepository
import com.example.util.ErrorUtils
import com.example.util.VersionUtils

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsViewModel(
    private val repository: SevenMovieRepository,
    private val dataStoreManager: DataStoreManager
) : ViewModel() {

    /**
     * Only this class writes this mutable flow, and the UI reads it through updateState.
     */
    private val _updateState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val updateState: StateFlow<UpdateUiState> = _updateState.asStateFlow()

    /**
     * Export, import and clear all share this flow, so whichever operation finishes last sets the
     * visible state.
     */
    private val _backupState = MutableStateFlow<BackupUiState>(BackupUiState.Idle)
    val backupState: StateFlow<BackupUiState> = _backupState.asStateFlow()

    fun checkForUpdates() {
        viewModelScope.launch {
            // Set before the network call so the UI can show progress while the check runs.
            _updateState.value = UpdateUiState.Checking
            try {
                val appInfo = repository.getAppUpdateInfo()
                val currentVersion = "3.4.9"
                // A missing remote version is replaced by 1.0.0 before the comparison.
                val remoteVersion = appInfo.version ?: "1.0.0"

                val isNewer = VersionUtils.isVersionNewer(currentVersion, remoteVersion)

                // An update_required value of true forces UpdateAvailable even when the version is
                // not newer, and a null value counts as false.
                if (isNewer || appInfo.update_required == true) {
                    _updateState.value = UpdateUiState.UpdateAvailable(appInfo)
                } else {
                    // When the server sent a version, the message names currentVersion; otherwise
                    // the server's message is used, or a fixed text if that is null too.
                    val message = if (appInfo.version != null) {
                        "شما از آخرین نسخه برنامه ($currentVersion) استفاده می‌کنید."
                    } else {
                        appInfo.message ?: "شما از آخرین نسخه برنامه استفاده می‌کنید."
                    }
                    _updateState.value = UpdateUiState.NoUpdate(message)
                }
            } catch (e: Exception) {
                // Failures from either the fetch or the comparison end here, so a check that
                // throws never leaves the state at Checking.
                _updateState.value = UpdateUiState.Error(ErrorUtils.getReadableErrorMessage(e))
            }
        }
    }

    /**
     * Lets the UI dismiss a shown result; a check that is already running still sets its own
     * result later.
     */
    fun resetUpdateState() {
        _updateState.value = UpdateUiState.Idle
    }

    fun exportBackupData() {
        viewModelScope.launch {
            try {
                // No in-progress state is set; on success the JSON string is handed to the UI
                // inside ExportSuccess.
                val jsonString = dataStoreManager.exportBackupJson()
                _backupState.value = BackupUiState.ExportSuccess(
                    jsonString,
                    "پشتیبان‌گیری از داده‌ها با موفقیت ایجاد شد."
                )
            } catch (e: Exception) {
                _backupState.value = BackupUiState.Error(
                    e.localizedMessage ?: "خطا در تهیه فایل پشتیبان."
                )
            }
        }
    }

    fun importBackupData(jsonString: String) {
        viewModelScope.launch {
            try {
                // Blank input is rejected before storage is touched, and return@launch leaves only
                // this coroutine.
                if (jsonString.isBlank()) {
                    _backupState.value = BackupUiState.Error("لطفاً متن یا فایل JSON پشتیبان را وارد کنید.")
                    return@launch
                }
                // The trimmed text is imported, and the two returned counts are reported in the
                // success message.
                val (favoritesCount, watchedCount) = dataStoreManager.importBackupJson(jsonString.trim())
                _backupState.value = BackupUiState.ImportSuccess(
                    "بازنشانی موفق: $favoritesCount مورد نشان‌شده و $watchedCount مورد تاریخچه تماشا بازگردانی شد."
                )
            } catch (e: Exception) {
                _backupState.value = BackupUiState.Error(
                    e.localizedMessage ?: "فرمت فایل پشتیبان نامعتبر است."
                )
            }
        }
    }

    fun clearUserData() {
        viewModelScope.launch {
            try {
                dataStoreManager.clearAllData()
                // Clearing reports success through ImportSuccess, so the UI shows it the same way
                // as an import result.
                _backupState.value = BackupUiState.ImportSuccess("تمامی داده‌های ذخیره شده پاکسازی شدند.")
            } catch (e: Exception) {
                _backupState.value = BackupUiState.Error(e.localizedMessage ?: "خطا در پاکسازی داده‌ها.")
            }
        }
    }

    fun resetBackupState() {
        _backupState.value = BackupUiState.Idle
    }
}
