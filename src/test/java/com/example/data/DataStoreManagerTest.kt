/*
 * Unit tests of DataStoreManager on Robolectric's application context, each starting from
 * clearAllData in setUp. They pin the favourites rules: unique by id, newest first, and the first
 * copy kept. They pin the continue-watching rules: the 90 % watched threshold, zero duration never
 * counted as watched, and only the newest 50 kept. They also pin backup JSON export and a merging
 * import.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import com.example.data.model.ContentItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A shared helper, also used by SettingsTest, that makes a ContentItem whose title is built from
 * the id.
 */
fun content(id: String) = ContentItem(id, "title $id", null, "7", "2020", null, null, null, "F")

@RunWith(RobolectricTestRunner::class)
class DataStoreManagerTest {
    private lateinit var store: DataStoreManager

    @Before
    fun setUp() = runBlocking {
        store = DataStoreManager(ApplicationProvider.getApplicationContext())
        store.clearAllData()
    }

    @Test
    fun favouritesAreUniqueNewestFirstAndRemovable() = runBlocking {
        store.addFavorite(content("1"))
        store.addFavorite(content("2"))
        // Adding id 1 again keeps a single entry with its original title; 2 stays ahead of 1, so
        // the re-add neither moves it nor replaces it.
        store.addFavorite(content("1").copy(title = "again"))
        assertEquals(listOf("2", "1"), store.favoritesFlow.first().map { it.id })
        assertEquals("title 1", store.favoritesFlow.first()[1].title)
        assertTrue(store.isFavorite("1"))
        store.removeFavorite("1")
        assertFalse(store.isFavorite("1"))
    }

    @Test
    fun continueWatchingMarksNinetyPercentAndKeepsFifty() = runBlocking {
        // 899/1000 is under 90 %, while 900/1000 is exactly 90 % and counts as watched, so the
        // threshold is inclusive.
        store.savePlaybackPosition(ContinueWatchingItem("a", "A", position = 899, duration = 1000))
        assertFalse(store.getPlaybackItem("a")!!.isWatched)
        store.savePlaybackPosition(ContinueWatchingItem("a", "A", position = 900, duration = 1000))
        assertTrue(store.getPlaybackItem("a")!!.isWatched)
        assertEquals(900L, store.getPlaybackPosition("a"))
        // An id that was never saved gives position 0, not an error.
        assertEquals(0L, store.getPlaybackPosition("missing"))
        // A duration of 0 never marks an item watched, whatever the position.
        store.savePlaybackPosition(ContinueWatchingItem("z", "Z", position = 5, duration = 0))
        assertFalse(store.getPlaybackItem("z")!!.isWatched)

        // 53 entries go in (a, z and c1..c51), but only 50 remain, newest first: c51 leads, and
        // the oldest entries, a among them, are dropped.
        for (i in 1..51) store.savePlaybackPosition(ContinueWatchingItem("c$i", "C", position = 1, duration = 10))
        val list = store.continueWatchingFlow.first()
        assertEquals(50, list.size)
        assertEquals("c51", list.first().contentId)
        assertFalse(list.any { it.contentId == "a" })
        store.removeContinueWatching("c51")
        assertEquals("c50", store.continueWatchingFlow.first().first().contentId)
    }

    @Test
    fun backupExportThenImportMergesAndCounts() = runBlocking {
        store.addFavorite(content("1"))
        store.savePlaybackPosition(ContinueWatchingItem("w", "W", position = 10, duration = 100))
        val json = store.exportBackupJson()

        store.clearAllData()
        assertTrue(store.favoritesFlow.first().isEmpty())
        store.addFavorite(content("2"))
        // The import returns a pair of counts taken from the backup, here 1 and 1. The imported
        // favourite 1 lands ahead of the existing 2.
        assertEquals(1 to 1, store.importBackupJson(json))
        assertEquals(listOf("1", "2"), store.favoritesFlow.first().map { it.id })
        assertEquals(10L, store.getPlaybackPosition("w"))

        // A second import still reports 1 and 1 but adds no duplicate, so two favourites remain.
        assertEquals(1 to 1, store.importBackupJson(json))
        assertEquals(2, store.favoritesFlow.first().size)
        // Malformed JSON makes the import throw and leaves the favourites untouched.
        assertTrue(runCatching { store.importBackupJson("{broken") }.isFailure)
        assertEquals(2, store.favoritesFlow.first().size)
    }
}
