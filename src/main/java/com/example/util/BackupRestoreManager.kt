/*
 * Turns the stored favorites and continue-watching list into one JSON object, encrypts it with AES
 * in CBC mode under a fixed key and IV, and writes it as Base64 text to a document Uri.
 * restoreBackup reverses each step and passes the records back to DataStoreManager. Both lists are
 * read with first(), so a backup is a snapshot of what is stored at that moment. Both methods
 * report failure by returning false instead of throwing.
 */
package com.example.util

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import com.example.data.model.ContentItem
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

class BackupRestoreManager(
    private val context: Context,
    private val dataStoreManager: DataStoreManager
) {
    /**
     * Both directions share this transformation, so encryption and decryption always agree on mode
     * and padding.
     */
    private val ALGORITHM = "AES/CBC/PKCS5Padding"
    /**
     * AES accepts only 16, 24 or 32 key bytes. If this string's UTF-8 length changes to anything
     * else, cipher.init throws and both operations return false.
     */
    private val KEY = "REPLACE_WITH_32_BYTE_SECRET_KEY!".toByteArray(Charsets.UTF_8)
    /**
     * CBC needs a 16-byte IV. Decryption only succeeds with the same key and IV that encrypted the
     * file, so changing either makes earlier backup files fail to restore.
     */
    private val IV = "1234567890123456".toByteArray(Charsets.UTF_8)

    /**
     * Builds a new Cipher on each call, so createBackup and restoreBackup each init their own
     * instance and call doFinal on it once.
     */
    private fun getCipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance(ALGORITHM)
        val keySpec = SecretKeySpec(KEY, "AES")
        val ivSpec = IvParameterSpec(IV)
        cipher.init(mode, keySpec, ivSpec)
        return cipher
    }

    /**
     * Only reads DataStoreManager and never changes it. Any exception from the flows, the
     * encryption or the write is printed and turned into false.
     */
    suspend fun createBackup(uri: Uri): Boolean {
        return try {
            // 1. Collect favorites
            val favorites = dataStoreManager.favoritesFlow.first()

            // 2. Collect continue watching
            val continueWatching = dataStoreManager.continueWatchingFlow.first()

            // 3. Build backup JSON
            val jsonObj = JSONObject()
            
            // The keys written here must match the names restoreBackup passes to optString. If a
            // key is renamed on only one side, that field restores as its default.
            val favArray = JSONArray()
            favorites.forEach { item ->
                val favObj = JSONObject()
                favObj.put("id", item.id)
                favObj.put("title", item.title)
                favObj.put("image", item.image)
                favObj.put("year", item.year)
                favObj.put("imdb", item.imdb)
                favObj.put("genre", item.genre)
                favObj.put("country", item.country)
                favObj.put("desc", item.desc)
                favObj.put("dubbed", item.dubbed)
                favArray.put(favObj)
            }
            jsonObj.put("favorites", favArray)

            // Items are written in the list's own order, and restoreBackup walks this array from
            // the end.
            val cwArray = JSONArray()
            continueWatching.forEach { item ->
                val cwObj = JSONObject()
                cwObj.put("contentId", item.contentId)
                cwObj.put("title", item.title)
                cwObj.put("poster", item.poster)
                cwObj.put("position", item.position)
                cwObj.put("duration", item.duration)
                cwObj.put("lastWatched", item.lastWatched)
                cwObj.put("isWatched", item.isWatched)
                cwObj.put("videoUrl", item.videoUrl)
                cwArray.put(cwObj)
            }
            jsonObj.put("continueWatching", cwArray)

            val jsonString = jsonObj.toString()

            // 4. Encrypt JSON string using AES
            val cipher = getCipher(Cipher.ENCRYPT_MODE)
            // PKCS5 padding rounds up to the next multiple of 16 bytes, and always adds at least
            // one byte. For example, a 100-byte JSON string encrypts to 112 bytes, which Base64
            // turns into 152 characters. Base64.DEFAULT also inserts line breaks, and decoding
            // with DEFAULT accepts them.
            val encryptedBytes = cipher.doFinal(jsonString.toByteArray(Charsets.UTF_8))
            
            // Encode encrypted bytes in Base64
            val base64Encoded = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)

            // 5. Write to the selected Uri's output stream
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                outputStream.write(base64Encoded.toByteArray(Charsets.UTF_8))
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Writes favorites before continue-watching items. A failure part way through returns false,
     * but records already saved stay saved.
     */
    suspend fun restoreBackup(uri: Uri): Boolean {
        return try {
            // 1. Read input file text
            val encryptedBase64 = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.bufferedReader().use { it.readText() }
            } ?: return false

            // A stream that could not be opened has already returned false above. An empty file is
            // rejected here, before any decryption.
            if (encryptedBase64.isEmpty()) return false

            // 2. Decrypt
            val cipher = getCipher(Cipher.DECRYPT_MODE)
            // A wrong key, a truncated file or text that is not Base64 throws here or in the JSON
            // parse below. The catch turns any of these into false.
            val decryptedBytes = cipher.doFinal(Base64.decode(encryptedBase64, Base64.DEFAULT))
            val jsonString = String(decryptedBytes, Charsets.UTF_8)

            // 3. Parse JSON
            val jsonObj = JSONObject(jsonString)

            // 4. Populate Favorites
            if (jsonObj.has("favorites")) {
                val favArray = jsonObj.getJSONArray("favorites")
                for (i in 0 until favArray.length()) {
                    val itemObj = favArray.getJSONObject(i)
                    // Missing keys fall back to empty strings, so files written with fewer fields
                    // still restore.
                    val item = ContentItem(
                        id = itemObj.optString("id", ""),
                        title = itemObj.optString("title", ""),
                        image = itemObj.optString("image", ""),
                        year = itemObj.optString("year", ""),
                        imdb = itemObj.optString("imdb", ""),
                        genre = itemObj.optString("genre", ""),
                        country = itemObj.optString("country", ""),
                        desc = itemObj.optString("desc", ""),
                        dubbed = itemObj.optString("dubbed", "")
                    )
                    // Entries with an empty id are skipped.
                    if (item.id.isNotEmpty()) {
                        dataStoreManager.addFavorite(item)
                        
                        // Double check favorites contains it
                        val currentFavs = dataStoreManager.favoritesFlow.first()
                        if (!currentFavs.any { it.id == item.id }) {
                            dataStoreManager.addFavorite(item)
                        }
                    }
                }
            }

            // 5. Populate Continue Watching
            if (jsonObj.has("continueWatching")) {
                val cwArray = jsonObj.getJSONArray("continueWatching")
                // Each saved item goes to the front, so the newest, first in the backup, is saved last.
                for (i in cwArray.length() - 1 downTo 0) {
                    val itemObj = cwArray.getJSONObject(i)
                    // Missing fields default to position 0, duration 0 and isWatched false.
                    val item = ContinueWatchingItem(
                        contentId = itemObj.optString("contentId", ""),
                        title = itemObj.optString("title", ""),
                        poster = itemObj.optString("poster", ""),
                        position = itemObj.optLong("position", 0L),
                        duration = itemObj.optLong("duration", 0L),
                        videoUrl = itemObj.optString("videoUrl", ""),
                        isWatched = itemObj.optBoolean("isWatched", false)
                    )
                    // One save per entry. Unlike favorites, there is no check for an empty
                    // contentId.
                    dataStoreManager.savePlaybackPosition(item)
                }
            }

            true
        } catch (e: Exception) {
            // Type mismatches also end here as false, for example "favorites" holding something
            // other than an array.
            e.printStackTrace()
            false
        }
    }
}
