/*
 * Turns an untyped decoded download response into MovieOrSeriesDownloadData by checking its shape
 * at runtime. A list whose first element is a map holding "session_title" becomes a list of series
 * seasons, and any other list starting with a map becomes flat movie links. Null input, non-list
 * values, empty lists, lists whose first element is not a map, and thrown exceptions all end in a
 * non-series result built with only isSeries set.
 */
package com.example.data.model

import android.util.Log

/**
 * Parses the download link API response into parsed Type-Safe structure
 */
object DownloadDataParser {
    fun parse(downloadLinkObj: Any?): MovieOrSeriesDownloadData {
        if (downloadLinkObj == null) {
            return MovieOrSeriesDownloadData(isSeries = false)
        }

        try {
            if (downloadLinkObj is List<*>) {
                val firstElement = downloadLinkObj.firstOrNull()
                // Only the first element decides the shape, so later elements are never checked
                // and a mixed list is parsed entirely as the kind its first element suggests.
                if (firstElement is Map<*, *>) {
                    // Check if it represents series data ("session_title" present in objects)
                    if (firstElement.containsKey("session_title")) {
                        // mapNotNull drops non-map elements; a map without "session_title" still
                        // becomes a season with a null title, and a missing or non-list "links"
                        // gives a null link list rather than an empty one.
                        val seasons = downloadLinkObj.mapNotNull { element ->
                            if (element is Map<*, *>) {
                                val sessionTitle = element["session_title"] as? String
                                val linksArray = element["links"] as? List<*>
                                // Every field uses an as? cast, so a missing key or a non-string
                                // value becomes null instead of throwing; e.g. a numeric
                                // video_size of 1024 yields null.
                                val linksList = linksArray?.mapNotNull { linkElement ->
                                    (linkElement as? Map<*, *>)?.let { linkMap ->
                                        DownloadLinkItem(
                                            name = linkMap["name"] as? String,
                                            link = linkMap["link"] as? String,
                                            subtitle = linkMap["subtitle"] as? String,
                                            video_size = linkMap["video_size"] as? String
                                        )
                                    }
                                }
                                SeasonItem(sessionTitle, linksList)
                            } else null
                        }
                        return MovieOrSeriesDownloadData(isSeries = true, seriesSeasons = seasons)
                    } else {
                        // Movie flat download links
                        val links = downloadLinkObj.mapNotNull { element ->
                            (element as? Map<*, *>)?.let { linkMap ->
                                DownloadLinkItem(
                                    name = linkMap["name"] as? String,
                                    link = linkMap["link"] as? String,
                                    subtitle = linkMap["subtitle"] as? String,
                                    video_size = linkMap["video_size"] as? String
                                )
                            }
                        }
                        return MovieOrSeriesDownloadData(isSeries = false, movieLinks = links)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged under the RetrofitDebug tag and swallowed, so the caller gets
            // the fallback result instead of a crash.
            Log.e("RetrofitDebug", "Error parsing download link data structure: ${e.localizedMessage}", e)
        }

        return MovieOrSeriesDownloadData(isSeries = false)
    }
}
