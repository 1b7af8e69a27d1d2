/*
 * Runs Downloader.downloadFile end to end: a DownloadWorker is queued through WorkManager, fetches
 * from a MockWebServer and records its progress in the downloads table of AppDatabase. Each test
 * serves one response, starts the queued work, then polls the table until its row reaches a final
 * status. That status is completed with the stored file, failed on an HTTP error, or cancelled by
 * the app's cancel broadcast while the body is still arriving.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.example.data.local.room.AppDatabase
import com.example.data.local.room.DownloadEntity
import com.example.initTestWorkManager
import com.example.resetDatabase
import com.example.startQueuedWork
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        resetDatabase()
        initTestWorkManager(context)
        db = AppDatabase.getDatabase(context)
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        db.close()
    }

    /**
     * Polls only the first row of the table's first emission every 50 ms for up to 15 seconds;
     * each test queues a single download, so that row is its own.
     */
    private fun awaitRow(predicate: (DownloadEntity) -> Boolean): DownloadEntity = runBlocking {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            db.downloadDao().getAllDownloads().first().firstOrNull()?.let { if (predicate(it)) return@runBlocking it }
            Thread.sleep(50)
        }
        throw AssertionError("row never reached the expected state: ${db.downloadDao().getAllDownloads().first()}")
    }

    @Test
    fun downloaderQueuesTheWorkerWhichStoresTheFileAndFinishesTheRow() {
        // The 251-byte period divides no power-of-two buffer size, so a chunk written at the wrong
        // offset or written twice would break the byte comparison below.
        val bytes = ByteArray(300_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))

        Downloader(context).downloadFile("42", "فیلم", "1080p", server.url("/v.mp4").toString(), "300 KB")
        startQueuedWork(context)

        val row = awaitRow { it.status == DownloadWorker.STATUS_COMPLETED }
        assertEquals("42", row.contentId)
        assertEquals("300 KB", row.sizeStr)
        assertEquals(1f, row.progress)
        // MockWebServer sends the body's length as Content-Length, and both byte counts are
        // expected to equal that 300,000.
        assertEquals(300_000L, row.bytesDownloaded)
        assertEquals(300_000L, row.totalBytes)
        assertTrue(File(Uri.parse(row.localUri).path!!).readBytes().contentEquals(bytes))
    }

    @Test
    fun aFailedDownloadMarksTheRowFailed() {
        server.enqueue(MockResponse().setResponseCode(404))
        Downloader(context).downloadFile("7", "t", null, server.url("/missing.mp4").toString(), null)
        startQueuedWork(context)
        val row = awaitRow { it.status == DownloadWorker.STATUS_FAILED }
        assertNull(row.localUri)
    }

    @Test
    fun cancelBroadcastStopsARunningDownload() {
        server.enqueue(
            MockResponse().setBody(Buffer().write(ByteArray(2_000_000)))
                .throttleBody(64 * 1024, 250, TimeUnit.MILLISECONDS)
        )
        Downloader(context).downloadFile("9", "t", null, server.url("/slow.mp4").toString(), null)
        startQueuedWork(context)
        awaitRow { it.status == DownloadWorker.STATUS_RUNNING && it.bytesDownloaded > 0 }

        // single() fails unless exactly one piece of work is running, which here is the download.
        val work = WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.RUNNING)).get().single()
        context.sendBroadcast(
            Intent("com.example.ACTION_CANCEL_DOWNLOAD").setPackage(context.packageName).putExtra("EXTRA_WORK_ID", work.id.toString())
        )
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before the receiver can act.
        shadowOf(Looper.getMainLooper()).idle()

        val row = awaitRow { it.status == DownloadWorker.STATUS_CANCELLED }
        assertTrue(row.bytesDownloaded < 2_000_000)
    }
}
