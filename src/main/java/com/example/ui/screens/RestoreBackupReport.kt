/*
 * Asks the backup manager to restore data from the chosen Uri. It then shows a long toast on
 * success or a short one on failure.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.example.util.BackupRestoreManager

internal suspend fun restoreBackupReport(
    manager: BackupRestoreManager,
    uri: Uri,
    context: Context
) {
    val success = manager.restoreBackup(uri)
    if (success) {
        Toast.makeText(context, "اطلاعات با موفقیت بازیابی شد.", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, "خطا در بازیابی اطلاعات.", Toast.LENGTH_SHORT).show()
    }
}
