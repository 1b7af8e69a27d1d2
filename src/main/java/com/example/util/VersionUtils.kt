/*
 * Tells whether a remote version string is strictly newer than the current one by comparing
 * dot-separated numeric parts from left to right.
 */
package com.example.util

object VersionUtils {

    /**
     * Compares the current application version with the remote/latest version string.
     * Returns true if remoteVersion is strictly newer than currentVersion.
     */
    fun isVersionNewer(currentVersion: String?, remoteVersion: String?): Boolean {
        if (remoteVersion.isNullOrBlank()) return false
        val currStr = currentVersion ?: "1.0.0"
        
        return try {
            val partsCurr = cleanVersion(currStr)
            val partsRemote = cleanVersion(remoteVersion)
            
            val maxLen = maxOf(partsCurr.size, partsRemote.size)
            // Missing parts count as 0, so 1.2 equals 1.2.0; for 3.4.9 against 4.0 the first part
            // decides, since 4 > 3.
            for (i in 0 until maxLen) {
                val c = partsCurr.getOrElse(i) { 0 }
                val r = partsRemote.getOrElse(i) { 0 }
                if (r > c) return true
                if (r < c) return false
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * For example, v2.1-beta becomes [2, 1], and a part with no digits, or one too long for Int,
     * becomes 0.
     */
    private fun cleanVersion(ver: String): List<Int> {
        return ver.trim()
            .removePrefix("v")
            .removePrefix("V")
            .split(".")
            .map { numStr ->
                numStr.filter { it.isDigit() }.toIntOrNull() ?: 0
            }
    }
}
