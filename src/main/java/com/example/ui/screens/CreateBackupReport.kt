/*
 * Asks the backup manager to write a backup to the chosen Uri. It then shows a long toast on
 * success or a short one on failure.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.example.util.BackupRestoreManager

internal suspend fun createBackupReport(
    manager: BackupRestoreManager,
    uri: Uri,
    context: Context
) {
    val success = manager.createBackup(uri)
    if (success) {
        Toast.makeText(context, "نسخه پشتیبان با موفقیت ذخیره شد.", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, "خطا در ذخیره نسخه پشتیبان.", Toast.LENGTH_SHORT).show()
    }
}
