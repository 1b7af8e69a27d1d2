/*
 * Keeps small per-content state and time-limited API response text in two private
 * SharedPreferences files, one for viewed markers and one for playback positions and cached
 * responses.
 */
package com.example.util

import android.content.Context
import android.content.SharedPreferences

class CacheManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("content_cache", Context.MODE_PRIVATE)
    private val viewedContent: SharedPreferences = context.getSharedPreferences("viewed_content", Context.MODE_PRIVATE)

    fun markAsViewed(contentId: String) {
        viewedContent.edit().putLong(contentId, System.currentTimeMillis()).apply()
    }

    fun isViewed(contentId: String): Boolean {
        // Only the key's presence counts; the stored timestamp is not read here.
        return viewedContent.contains(contentId)
    }

    fun savePlaybackPosition(contentId: String, position: Long) {
        prefs.edit().putLong("pos_$contentId", position).apply()
    }

    fun getPlaybackPosition(contentId: String): Long {
        // Returns 0 when no position was saved for this ID.
        return prefs.getLong("pos_$contentId", 0L)
    }

    // TTL is given in minutes (default 10 minutes)
    fun cacheApiResponse(key: String, data: String, ttlMinutes: Int = 10) {
        // One edit writes the body, save time and TTL together.
        val editor = prefs.edit()
        editor.putString("api_$key", data)
        editor.putLong("api_${key}_time", System.currentTimeMillis())
        editor.putInt("api_${key}_ttl", ttlMinutes)
        editor.apply()
    }

    fun getCachedApiResponse(key: String): String? {
        val time = prefs.getLong("api_${key}_time", 0L)
        val ttl = prefs.getInt("api_${key}_ttl", 10) * 60 * 1000L
        // TTL is turned into milliseconds, e.g. 10 minutes becomes 600000; a key never cached has
        // time 0 and so counts as expired, and expired entries stay stored rather than being
        // removed.
        if (System.currentTimeMillis() - time > ttl) {
            return null // Expired
        }
        return prefs.getString("api_$key", null)
    }
}
