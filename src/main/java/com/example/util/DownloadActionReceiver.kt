/*
 * Cancels a background WorkManager job when a broadcast with the cancel-download action carries
 * that job's ID as text.
 */
package com.example.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import java.util.UUID

class DownloadActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "com.example.ACTION_CANCEL_DOWNLOAD") {
            val workId = intent.getStringExtra("EXTRA_WORK_ID")
            if (!workId.isNullOrEmpty()) {
                // A malformed ID makes UUID.fromString throw; the catch only logs it, so nothing
                // is cancelled.
                try {
                    WorkManager.getInstance(context).cancelWorkById(UUID.fromString(workId))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
