package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.data.local.DataStoreManager
import com.example.data.local.room.AppDatabase
import com.example.stubs.ApiStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** The API stand-in, started once per test JVM; RetrofitClient's setting points the app at it. */
object StandIn {
    val server: ApiStandIn by lazy {
        ApiStandIn(File("stubs/data/catalog.json")).also { System.setProperty("api.base.url", it.start()) }
    }
}

/**
 * Before the app starts: the stand-in runs, Room and WorkManager are new and the user's data empty.
 * The tests' WorkManager runs work only when startQueuedWork says so.
 */
class AppRule(private val startWorkManager: (Context) -> Unit = ::initTestWorkManager) : ExternalResource() {
    override fun before() {
        StandIn.server
        resetDatabase()
        val context: Context = ApplicationProvider.getApplicationContext()
        startWorkManager(context)
        runBlocking { DataStoreManager(context).clearAllData() }
    }
}

/** Waits for Downloader's background insert and enqueue, then lets the work's constraints pass. */
fun startQueuedWork(context: Context) {
    val workManager = WorkManager.getInstance(context)
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        val queued = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        if (queued.isNotEmpty()) {
            queued.forEach { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(it.id) }
            return
        }
        Thread.sleep(20)
    }
    throw AssertionError("no work was enqueued")
}

fun initTestWorkManager(context: Context) {
    WorkManagerTestInitHelper.initializeTestWorkManager(
        context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
    )
}

/** A new Room instance for each test's application. */
fun resetDatabase() {
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

