package com.example.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import com.example.data.api.RetrofitClient
import com.example.data.model.AppInfoResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateChecker(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    suspend fun checkForUpdate() {
        // Runs on Main so the dialog and context calls happen on the UI thread, and only the
        // request moves to IO.
        withContext(Dispatchers.Main) {
            try {
                // If the request or parsing throws, nothing is cached and no dialog appears.
                val appInfo = withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.getAppInfo()
                }

                // Save cached values
                prefs.edit().apply {
                    // putString with a null value removes that key instead of storing null.
                    putString("app_name", appInfo.app_name)
                    putString("app_version", appInfo.version)
                    putString("app_description", appInfo.description)
                    apply()
                }

                // Show dialog if update is mandatory or newer reported
                if (appInfo.update_required == true) {
                    // A forced dialog cannot be cancelled and has no "later" button.
                    showUpdateDialog(appInfo, true)
                } else {
                    // Compare versions part by part, so 4.0 is newer than 3.4.9
                    val currentVersionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"
                    // A missing or blank remote version is never newer, so no dialog is shown.
                    if (VersionUtils.isVersionNewer(currentVersionName, appInfo.version)) {
                        showUpdateDialog(appInfo, false)
                    }
                }
            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }

    private fun showUpdateDialog(appInfo: AppInfoResponse, isForced: Boolean) {
        // show() needs a context that owns a window, such as an Activity.
        val builder = AlertDialog.Builder(context)
            .setTitle(if (isForced) "آپدیت اجباری" else "نسخه جدید موجود است")
            .setMessage(appInfo.message ?: "نسخه جدیدی از برنامه منتشر شده است.")
            .setCancelable(!isForced)
            .setPositiveButton("دانلود") { _, _ ->
                val downloadUrl = appInfo.downloads?.android ?: "https://app.example"
                // Falls back to the site root when no Android download link is given.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                context.startActivity(intent)
                // The button closes its dialog; a forced update shows it again, so the app stays
                // blocked when the user comes back.
                if (isForced) showUpdateDialog(appInfo, true)
            }

        if (!isForced) {
            builder.setNegativeButton("بعداً", null)
        }

        builder.show()
    }
}
