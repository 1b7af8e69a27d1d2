/*
 * Starts a file download by first recording a DownloadEntity row with status 0 and zeroed
 * progress, then queueing a one-time DownloadWorker whose only input is the row's random ID. Both
 * steps run in an IO coroutine, while the user is told at once with a toast, before either step
 * has finished.
 */
package com.example.util

import android.content.Context
import android.widget.Toast
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.data.local.room.AppDatabase
import com.example.data.local.room.DownloadEntity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Downloader(private val context: Context) {

    fun downloadFile(contentId: String, title: String, subtitle: String?, videoUrl: String, size: String?) {
        try {
            val db = AppDatabase.getDatabase(context)
            val downloadId = UUID.randomUUID().toString()
            
            // The coroutine is not tied to any lifecycle, so it keeps running after the caller
            // returns; the surrounding try/catch only sees errors thrown before the launch.
            CoroutineScope(Dispatchers.IO).launch {
                val initialEntity = DownloadEntity(
                    id = downloadId,
                    contentId = contentId,
                    title = title,
                    subtitle = subtitle,
                    videoUrl = videoUrl,
                    localUri = null,
                    sizeStr = size,
                    status = 0,
                    progress = 0f,
                    bytesDownloaded = 0L,
                    totalBytes = 0L,
                    speedText = "",
                    etaText = ""
                )
                // The row is inserted before the work is queued, so it exists whenever a worker
                // holding this download_id can start.
                db.downloadDao().insertDownload(initialEntity)

                // Queue the background download once a network connection is available
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val inputData = Data.Builder()
                    .putString("download_id", downloadId)
                    .build()

                // The work is tagged with the same ID as the row, so it can be found by tag using
                // the download's ID.
                val downloadRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .addTag(downloadId)
                    .build()

                WorkManager.getInstance(context).enqueue(downloadRequest)
            }

            Toast.makeText(context, "دانلود به صف اضافه شد.", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "خطا در شروع دانلود: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }
}
