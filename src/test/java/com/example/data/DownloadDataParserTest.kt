/*
 * Checks how DownloadDataParser turns loosely typed decoded JSON into either flat movie links or
 * series seasons. Maps with name and link become movie links, and non-map entries are skipped.
 * Maps with session_title make the result a series. Any other input yields an empty, non-series
 * result.
 */
package com.example.data

import com.example.data.model.DownloadDataParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadDataParserTest {

    @Test
    fun movieLinksAreFlat() {
        val parsed = DownloadDataParser.parse(
            listOf(mapOf("name" to "1080p", "link" to "http://x/1.mp4", "video_size" to "2 GB"), "junk")
        )
        assertFalse(parsed.isSeries)
        assertEquals("http://x/1.mp4", parsed.movieLinks!!.single().link)
        assertEquals("2 GB", parsed.movieLinks!!.single().video_size)
    }

    @Test
    fun seriesSeasonsHoldTheirEpisodes() {
        val parsed = DownloadDataParser.parse(
            listOf(
                mapOf("session_title" to "فصل 1", "links" to listOf(mapOf("name" to "E1", "link" to "a"), mapOf("name" to "E2", "link" to "b"))),
                mapOf("session_title" to "فصل 2")
            )
        )
        assertTrue(parsed.isSeries)
        assertEquals(listOf("E1", "E2"), parsed.seriesSeasons!![0].links!!.map { it.name })
        // A season that has no links keeps links as null rather than an empty list.
        assertNull(parsed.seriesSeasons!![1].links)
    }

    @Test
    fun badInputGivesAnEmptyMovie() {
        // null, a string, an empty list, a list of numbers and a bare map all give the same empty
        // movie result.
        for (input in listOf(null, "text", emptyList<Any>(), listOf(1, 2), mapOf("a" to 1))) {
            val parsed = DownloadDataParser.parse(input)
            assertFalse(parsed.isSeries)
            assertNull(parsed.movieLinks)
            assertNull(parsed.seriesSeasons)
        }
    }
}
