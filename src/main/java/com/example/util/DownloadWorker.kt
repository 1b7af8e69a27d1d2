/*
 * Runs one download as a WorkManager job. doWork marks the row running and streams the HTTP body
 * into a per-id .mp4 file in 64 KB chunks. About every 500 ms it stores a fresh row from
 * progressRow and refreshes the notification through showProgress. The local row always holds the
 * latest state, so on cancellation or error finish can delete the partial file, drop the
 * notification and keep the last progress alongside the final status. The final writes first check
 * that the row still exists.
 */
package com.example.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.data.local.room.AppDatabase
import com.example.data.local.room.DownloadEntity
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the videoUrl of the row named by "download_id" into the app's storage, keeping the row
 * and a progress notification current. Stops when the work is cancelled or the row is deleted.
 */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        /**
         * This worker writes RUNNING, COMPLETED, FAILED and CANCELLED; STATUS_QUEUED is never
         * written here.
         */
        const val STATUS_QUEUED = 0
        const val STATUS_RUNNING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILED = 3
        const val STATUS_CANCELLED = 4
        private const val CHANNEL_ID = "downloads"
        /**
         * Progress goes to the database and the notification at most once per interval, not on
         * every buffer read.
         */
        private const val UPDATE_INTERVAL_MS = 500L
        /**
         * One client is shared by every worker in the process, so its connection pool is reused.
         */
        private val client = OkHttpClient()

        /**
         * 1,572,864 bytes is at least 1 MiB, giving 1.5 → "1.5 MB"; 500 bytes gives 0.49 → "0 KB".
         */
        fun formatBytes(bytes: Long): String = when {
            bytes >= 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024))
            bytes >= 1024L * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
            else -> String.format(Locale.US, "%.0f KB", bytes / 1024.0)
        }

        /**
         * Minutes are not wrapped into hours: 125 → "02:05", 3700 → "61:40".
         */
        fun formatEta(seconds: Long): String =
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private val dao = AppDatabase.getDatabase(context).downloadDao()
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // A missing id or row fails at once, before any file or notification exists.
        val downloadId = inputData.getString("download_id") ?: return@withContext Result.failure()
        var row = dao.getDownload(downloadId) ?: return@withContext Result.failure()
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        val dir = File(applicationContext.getExternalFilesDir(null) ?: applicationContext.filesDir, "downloads")
        dir.mkdirs()
        val file = File(dir, "$downloadId.mp4")
        // The same download always maps to the same notification, which is also the PendingIntent
        // request code.
        val notificationId = downloadId.hashCode()
        try {
            row = row.copy(status = STATUS_RUNNING)
            dao.updateDownload(row)
            client.newCall(Request.Builder().url(row.videoUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body ?: throw IllegalStateException("Empty body")
                // contentLength is -1 when the server sends no length, and every later use checks
                // total > 0.
                val total = body.contentLength()
                val start = System.currentTimeMillis()
                // Starting at 0 makes the first chunk trigger an update immediately.
                var lastUpdate = 0L
                var done = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // isStopped turns true when WorkManager cancels the work, and throwing
                            // here routes to the cancelled branch.
                            if (isStopped) throw CancellationException()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            val now = System.currentTimeMillis()
                            if (now - lastUpdate >= UPDATE_INTERVAL_MS) {
                                lastUpdate = now
                                // A deleted row means the user removed the download.
                                if (dao.getDownload(downloadId) == null) {
                                    throw CancellationException()
                                }
                                row = progressRow(row, done, total, now - start)
                                dao.updateDownload(row)
                                showProgress(notificationId, row)
                            }
                        }
                    }
                }
                row = row.copy(
                    status = STATUS_COMPLETED,
                    progress = 1f,
                    bytesDownloaded = done,
                    totalBytes = if (total > 0) total else done,
                    speedText = "",
                    etaText = "",
                    localUri = Uri.fromFile(file).toString()
                )
            }
            // The row may have been deleted after the last in-loop check.
            if (dao.getDownload(downloadId) != null) dao.updateDownload(row)
            notificationManager.cancel(notificationId)
            Result.success()
        } catch (e: CancellationException) {
            // NonCancellable lets finish's suspending DAO calls run even though this coroutine is
            // being cancelled.
            withContext(NonCancellable) { finish(downloadId, row, file, notificationId, STATUS_CANCELLED) }
            Result.failure()
        } catch (e: Exception) {
            finish(downloadId, row, file, notificationId, STATUS_FAILED)
            Result.failure()
        }
    }

    private fun progressRow(row: DownloadEntity, done: Long, total: Long, elapsedMs: Long): DownloadEntity {
        // 5,000,000 bytes in 2000 ms gives 2,500,000 B/s → "2.4 MB/s". With a total of 10,000,000,
        // the remaining 5,000,000 / 2,500,000 = 2 s → "00:02".
        val bytesPerSecond = if (elapsedMs > 0) done * 1000 / elapsedMs else 0L
        val eta = if (total > 0 && bytesPerSecond > 0) formatEta((total - done) / bytesPerSecond) else ""
        // When the total is unknown, progress stays 0 and the -1 length is stored as 0.
        return row.copy(
            status = STATUS_RUNNING,
            progress = if (total > 0) done.toFloat() / total else 0f,
            bytesDownloaded = done,
            totalBytes = total.coerceAtLeast(0L),
            speedText = "${formatBytes(bytesPerSecond)}/s",
            etaText = eta
        )
    }

    private suspend fun finish(downloadId: String, row: DownloadEntity, file: File, notificationId: Int, status: Int) {
        // The partial file is removed on both cancellation and failure.
        file.delete()
        notificationManager.cancel(notificationId)
        if (dao.getDownload(downloadId) != null) {
            dao.updateDownload(row.copy(status = status, speedText = "", etaText = ""))
        }
    }

    private fun showProgress(notificationId: Int, row: DownloadEntity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "دانلودها", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The intent carries this run's WorkManager id as EXTRA_WORK_ID.
        val cancelIntent = Intent(applicationContext, DownloadActionReceiver::class.java)
            .setAction("com.example.ACTION_CANCEL_DOWNLOAD")
            .putExtra("EXTRA_WORK_ID", id.toString())
        // A distinct request code per download keeps the PendingIntents apart, and
        // FLAG_UPDATE_CURRENT replaces their extras.
        val cancelPending = PendingIntent.getBroadcast(
            applicationContext, notificationId, cancelIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(row.title)
            .setContentText("${row.speedText}  ${row.etaText}")
            .setProgress(100, (row.progress * 100).toInt(), row.totalBytes <= 0)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "لغو", cancelPending)
            .build()
        // Reusing the same id updates the existing notification in place.
        notificationManager.notify(notificationId, notification)
    }
}
