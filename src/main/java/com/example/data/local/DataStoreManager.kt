/*
 * Keeps favorites, continue-watching progress and download records in one Preferences DataStore,
 * with each list held as a single Moshi-encoded JSON string under its own key. The three flows
 * decode those strings each time the store emits. Each mutating method reads, decodes, changes and
 * re-encodes its list inside one edit block. Stored lists that are missing or fail to decode are
 * treated as empty rather than raising an error. Export gathers the three lists into one indented
 * JSON document, and import merges such a document into the stored lists, with imported entries
 * placed first.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import com.example.data.model.ContentItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so every DataStoreManager shares the single DataStore the delegate creates
 * for the file "user_data". The library does not allow two active DataStores on one file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_data")

class DataStoreManager(private val context: Context) {

    // KotlinJsonAdapterFactory is added last, so built-in and other registered adapters are
    // consulted before it. It then handles Kotlin classes such as ContentItem by reflection.
    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    // The element type must be built explicitly because generic arguments are erased at runtime. A
    // plain List class would give Moshi no element type to decode into.
    private val contentListType = Types.newParameterizedType(List::class.java, ContentItem::class.java)
    private val contentListAdapter: JsonAdapter<List<ContentItem>> = moshi.adapter(contentListType)

    private val continueWatchingListType = Types.newParameterizedType(List::class.java, ContinueWatchingItem::class.java)
    private val continueWatchingAdapter: JsonAdapter<List<ContinueWatchingItem>> = moshi.adapter(continueWatchingListType)

    private val downloadsListType = Types.newParameterizedType(List::class.java, DownloadRecord::class.java)
    private val downloadsAdapter: JsonAdapter<List<DownloadRecord>> = moshi.adapter(downloadsListType)

    // Shared by exportBackupJson and importBackupJson to encode and decode the whole backup
    // document.
    private val backupAdapter = moshi.adapter(AppBackupData::class.java)

    companion object {
        // Each key holds an entire list as one JSON string, so every change rewrites the full
        // list.
        private val FAVORITES_KEY = stringPreferencesKey("favorites")
        private val CONTINUE_WATCHING_KEY = stringPreferencesKey("continue_watching")
        private val DOWNLOADS_KEY = stringPreferencesKey("download_records")
        private val API_TOKEN_KEY = stringPreferencesKey("custom_api_token")
    }

    // Re-emits whenever any key in the store changes, not only favorites. A missing key or ""
    // yields an empty list. The JSON literal null makes fromJson return null, which also becomes
    // an empty list. Malformed JSON is caught, so collectors never see a decode exception.
    val favoritesFlow: Flow<List<ContentItem>> = context.dataStore.data.map { preferences ->
        val json = preferences[FAVORITES_KEY]
        if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            try {
                contentListAdapter.fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    // Same decode-or-empty pattern as favoritesFlow, applied to the continue-watching key.
    val continueWatchingFlow: Flow<List<ContinueWatchingItem>> = context.dataStore.data.map { preferences ->
        val json = preferences[CONTINUE_WATCHING_KEY]
        if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            try {
                continueWatchingAdapter.fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    // Same decode-or-empty pattern as favoritesFlow, applied to the download records key.
    val downloadsFlow: Flow<List<DownloadRecord>> = context.dataStore.data.map { preferences ->
        val json = preferences[DOWNLOADS_KEY]
        if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            try {
                downloadsAdapter.fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    // --- Favorites ---

    suspend fun addFavorite(content: ContentItem) {
        // The read, change and write all happen inside one edit, so concurrent edits cannot
        // interleave with them. If the stored JSON is corrupt, the list restarts empty and the
        // write replaces it with just the new item.
        context.dataStore.edit { preferences ->
            val json = preferences[FAVORITES_KEY]
            val currentList = if (json.isNullOrEmpty()) {
                mutableListOf<ContentItem>()
            } else {
                try {
                    (contentListAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContentItem>()
                }
            }
            // If the id is already present, nothing is written at all. Otherwise the new favorite
            // goes to index 0, so the list runs newest first.
            if (currentList.none { it.id == content.id }) {
                currentList.add(0, content)
                preferences[FAVORITES_KEY] = contentListAdapter.toJson(currentList)
            }
        }
    }

    // When the key is missing or empty, nothing is written. Corrupt stored JSON decodes to an
    // empty list, so the key is overwritten with an empty JSON array.
    suspend fun removeFavorite(contentId: String) {
        context.dataStore.edit { preferences ->
            val json = preferences[FAVORITES_KEY]
            if (!json.isNullOrEmpty()) {
                val currentList = try {
                    (contentListAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContentItem>()
                }
                val updatedList = currentList.filter { it.id != contentId }
                preferences[FAVORITES_KEY] = contentListAdapter.toJson(updatedList)
            }
        }
    }

    // Runs inside an edit block that changes no key. The answer leaves the block through the
    // captured isFav, which stays false when the key is missing or its JSON fails to decode.
    suspend fun isFavorite(contentId: String): Boolean {
        var isFav = false
        context.dataStore.edit { preferences ->
            val json = preferences[FAVORITES_KEY]
            if (!json.isNullOrEmpty()) {
                val currentList = try {
                    contentListAdapter.fromJson(json) ?: emptyList()
                } catch (e: Exception) {
                    emptyList<ContentItem>()
                }
                isFav = currentList.any { it.id == contentId }
            }
        }
        return isFav
    }

    // --- Continue Watching ---

    suspend fun savePlaybackPosition(item: ContinueWatchingItem) {
        // Keeps one entry per contentId, ordered most recent first. Callers do not need to set
        // lastWatched, because it is overwritten here.
        context.dataStore.edit { preferences ->
            val json = preferences[CONTINUE_WATCHING_KEY]
            val currentList = if (json.isNullOrEmpty()) {
                mutableListOf<ContinueWatchingItem>()
            } else {
                try {
                    (continueWatchingAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContinueWatchingItem>()
                }
            }

            // Mark as completed automatically if watched beyond 90%
            val isWatchedNow = item.isWatched || (item.duration > 0 && item.position >= item.duration * 0.90)
            // With duration 1,000,000 and position 900,000, the item is marked watched. A duration
            // of 0 never triggers the rule, so the item then counts as watched only if the caller
            // set isWatched. lastWatched is always replaced with the current time.
            val updatedItem = item.copy(
                isWatched = isWatchedNow,
                lastWatched = System.currentTimeMillis()
            )

            // Remove any existing entry for this contentId
            currentList.removeAll { it.contentId == item.contentId }
            // Add at front
            currentList.add(0, updatedItem)

            // Keep only the latest 50 items
            val limitedList = currentList.take(50)
            // Because the newest entry sits at the front, take(50) drops from the oldest end. With
            // 50 stored items, saving a new contentId makes 51 and the last one is dropped.
            // Re-saving an existing contentId keeps the count at 50.
            preferences[CONTINUE_WATCHING_KEY] = continueWatchingAdapter.toJson(limitedList)
        }
    }

    // Read-only lookup inside an edit block, with the result carried out through playbackItem. It
    // returns null when the key is missing, the JSON is unreadable or no entry matches.
    suspend fun getPlaybackItem(contentId: String): ContinueWatchingItem? {
        var playbackItem: ContinueWatchingItem? = null
        context.dataStore.edit { preferences ->
            val json = preferences[CONTINUE_WATCHING_KEY]
            if (!json.isNullOrEmpty()) {
                val currentList = try {
                    continueWatchingAdapter.fromJson(json) ?: emptyList()
                } catch (e: Exception) {
                    emptyList<ContinueWatchingItem>()
                }
                playbackItem = currentList.find { it.contentId == contentId }
            }
        }
        return playbackItem
    }

    // Returns 0 when no entry exists, which cannot be told apart from a stored position of 0.
    suspend fun getPlaybackPosition(contentId: String): Long {
        val item = getPlaybackItem(contentId)
        return item?.position ?: 0L
    }

    // Writes only when the key has content. Corrupt JSON is replaced by an empty array, just as in
    // removeFavorite.
    suspend fun removeContinueWatching(contentId: String) {
        context.dataStore.edit { preferences ->
            val json = preferences[CONTINUE_WATCHING_KEY]
            if (!json.isNullOrEmpty()) {
                val currentList = try {
                    (continueWatchingAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContinueWatchingItem>()
                }
                val updatedList = currentList.filter { it.contentId != contentId }
                preferences[CONTINUE_WATCHING_KEY] = continueWatchingAdapter.toJson(updatedList)
            }
        }
    }

    // --- Local Downloads ---

    suspend fun saveDownloadRecord(record: DownloadRecord) {
        // Replaces any record with the same id and moves it to the front. Unlike continue
        // watching, this list has no size cap.
        context.dataStore.edit { preferences ->
            val json = preferences[DOWNLOADS_KEY]
            val currentList = if (json.isNullOrEmpty()) {
                mutableListOf<DownloadRecord>()
            } else {
                try {
                    (downloadsAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<DownloadRecord>()
                }
            }
            // Remove any existing entry with same ID
            currentList.removeAll { it.id == record.id }
            currentList.add(0, record)
            preferences[DOWNLOADS_KEY] = downloadsAdapter.toJson(currentList)
        }
    }

    // Mirrors removeContinueWatching, matching on the record id.
    suspend fun removeDownloadRecord(id: String) {
        context.dataStore.edit { preferences ->
            val json = preferences[DOWNLOADS_KEY]
            if (!json.isNullOrEmpty()) {
                val currentList = try {
                    (downloadsAdapter.fromJson(json) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<DownloadRecord>()
                }
                val updatedList = currentList.filter { it.id != id }
                preferences[DOWNLOADS_KEY] = downloadsAdapter.toJson(updatedList)
            }
        }
    }

    // --- Backup / Restore ---

    suspend fun exportBackupJson(): String {
        // All three lists are read inside one edit block, so they come from the same state of the
        // store. Any list that is missing or unreadable is exported as empty.
        var backupData = AppBackupData()
        context.dataStore.edit { preferences ->
            val favJson = preferences[FAVORITES_KEY]
            val favs = if (favJson.isNullOrEmpty()) {
                emptyList<ContentItem>()
            } else {
                try {
                    contentListAdapter.fromJson(favJson) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

            val cwJson = preferences[CONTINUE_WATCHING_KEY]
            val cws = if (cwJson.isNullOrEmpty()) {
                emptyList<ContinueWatchingItem>()
            } else {
                try {
                    continueWatchingAdapter.fromJson(cwJson) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

            val dlJson = preferences[DOWNLOADS_KEY]
            val dls = if (dlJson.isNullOrEmpty()) {
                emptyList<DownloadRecord>()
            } else {
                try {
                    downloadsAdapter.fromJson(dlJson) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }

            backupData = AppBackupData(
                favorites = favs,
                continueWatching = cws,
                downloads = dls
            )
        }
        // indent returns a new adapter that writes two-space indented JSON and leaves
        // backupAdapter itself unchanged.
        return backupAdapter.indent("  ").toJson(backupData)
    }

    @Throws(IOException::class)
    suspend fun importBackupJson(jsonString: String): Pair<Int, Int> {
        // A document that decodes to null, such as the literal null, raises
        // IllegalArgumentException. Malformed JSON raises the adapter's own exception. In both
        // cases this happens before the store is touched.
        val parsed = backupAdapter.fromJson(jsonString) ?: throw IllegalArgumentException("فرمت فایل یا متن پشتیبان معتبر نمی‌باشد.")
        var importedFavs = 0
        var importedWatched = 0

        context.dataStore.edit { preferences ->
            // 1. Merge Favorites
            val existingFavJson = preferences[FAVORITES_KEY]
            val existingFavs = if (existingFavJson.isNullOrEmpty()) {
                mutableListOf<ContentItem>()
            } else {
                try {
                    (contentListAdapter.fromJson(existingFavJson) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContentItem>()
                }
            }
            // Backup entries come first and distinctBy keeps the first occurrence, so the backup
            // wins on id collisions. For example, backup [A1, B] merged with stored [A0, C] gives
            // [A1, B, C].
            val combinedFavs = (parsed.favorites + existingFavs).distinctBy { it.id }
            preferences[FAVORITES_KEY] = contentListAdapter.toJson(combinedFavs)
            // Counts every favorite in the backup, including ones already stored or repeated, not
            // only the ones newly added.
            importedFavs = parsed.favorites.size

            // 2. Merge Continue Watching
            val existingCwJson = preferences[CONTINUE_WATCHING_KEY]
            val existingCws = if (existingCwJson.isNullOrEmpty()) {
                mutableListOf<ContinueWatchingItem>()
            } else {
                try {
                    (continueWatchingAdapter.fromJson(existingCwJson) ?: emptyList()).toMutableList()
                } catch (e: Exception) {
                    mutableListOf<ContinueWatchingItem>()
                }
            }
            // Same backup-first merge keyed on contentId. The 50-item cap from
            // savePlaybackPosition is not applied here.
            val combinedCws = (parsed.continueWatching + existingCws).distinctBy { it.contentId }
            preferences[CONTINUE_WATCHING_KEY] = continueWatchingAdapter.toJson(combinedCws)
            importedWatched = parsed.continueWatching.size

            // 3. Merge Downloads
            if (parsed.downloads.isNotEmpty()) {
                val existingDlJson = preferences[DOWNLOADS_KEY]
                val existingDls = if (existingDlJson.isNullOrEmpty()) {
                    mutableListOf<DownloadRecord>()
                } else {
                    try {
                        (downloadsAdapter.fromJson(existingDlJson) ?: emptyList()).toMutableList()
                    } catch (e: Exception) {
                        mutableListOf<DownloadRecord>()
                    }
                }
                val combinedDls = (parsed.downloads + existingDls).distinctBy { it.id }
                preferences[DOWNLOADS_KEY] = downloadsAdapter.toJson(combinedDls)
            }
        }
        // The pair holds the favorites count first and the continue-watching count second.
        // Imported downloads are not counted.
        return Pair(importedFavs, importedWatched)
    }

    // Removes only the three list keys in one edit. API_TOKEN_KEY is left in place.
    suspend fun clearAllData() {
        context.dataStore.edit { preferences ->
            preferences.remove(FAVORITES_KEY)
            preferences.remove(CONTINUE_WATCHING_KEY)
            preferences.remove(DOWNLOADS_KEY)
        }
    }
}
