/*
 * Backs up a favourite and a playback position through BackupRestoreManager to a file, wipes the
 * store, restores and checks that both come back, then requires restoreBackup to return false for
 * a file of other content.
 */
package com.example.util

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.data.content
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupRestoreManagerTest {

    @Test
    fun encryptedFileBackupRestoresFavouritesAndHistory() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val store = DataStoreManager(context)
        // Starts from an empty store so data left by another test cannot reach the backup.
        store.clearAllData()
        store.addFavorite(content("5"))
        store.savePlaybackPosition(ContinueWatchingItem("5", "T", position = 30, duration = 100, videoUrl = "http://v"))
        val file = File(context.cacheDir, "backup.smb")
        val manager = BackupRestoreManager(context, store)

        assertTrue(manager.createBackup(Uri.fromFile(file)))
        // readText decodes the bytes as UTF-8, so a backup written as plain text containing "title
        // 5" would fail here.
        assertFalse(file.readText().contains("title 5"))
        store.clearAllData()
        assertTrue(manager.restoreBackup(Uri.fromFile(file)))
        assertEquals(listOf("5"), store.favoritesFlow.first().map { it.id })
        assertEquals(30L, store.getPlaybackPosition("5"))

        file.writeText("not a backup")
        assertFalse(manager.restoreBackup(Uri.fromFile(file)))
    }
}
