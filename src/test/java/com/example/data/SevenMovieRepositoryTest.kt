/*
 * Runs SevenMovieRepository over Retrofit against a new MockWebServer per test, started in setUp
 * and shut down in tearDown. answer installs a dispatcher that picks each response from the
 * request's query, and item builds one content object with every field as a string. The tests
 * cover the many body shapes a content list can arrive in, and local filtering, sorting and paging
 * when the server rejects the filter action. They also cover filter options and the built-in
 * fallback lists used when the server sends none.
 */
package com.example.data

import com.example.data.api.RetrofitClient
import com.example.data.repository.SevenMovieRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SevenMovieRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repository: SevenMovieRepository

    @Before
    fun setUp() {
        server.start()
        repository = SevenMovieRepository(RetrofitClient.create(server.url("/").toString()))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun answer(body: (RecordedRequest) -> MockResponse) {
        // A dispatcher replaces the default response queue, so each answer depends on the request
        // and not on the order of arrival.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = body(request)
        }
    }

    private fun item(id: Int, year: Int, imdb: String, dubbed: String, genre: String = "درام", country: String = "ایران") =
        """{"id":"$id","title":"t$id","thumbnail_url":"p$id","imdb":"$imdb","year":"$year","dubbed":"$dubbed","genre":"$genre","country":"$country"}"""

    @Test
    fun contentListsAreReadInEveryShapeTheServerSends() = runBlocking {
        // Bodies are keyed by the action parameter: a bare array, an object with "all", an object
        // keyed by index, an HTML page and an empty body. The last two must read as empty lists,
        // not errors.
        val bodies = mapOf(
            "movies" to """[${item(1, 2020, "7", "T")},{"videos_id":"2","image":"img2"}]""",
            "series" to """{"all":[${item(3, 2021, "8", "F")}]}""",
            "search" to """{"0":${item(4, 2019, "6", "T")},"1":${item(5, 2018, "5", "F")}}""",
            "html" to "<!DOCTYPE html><html><body>down</body></html>",
            "empty" to ""
        )
        answer { MockResponse().setBody(bodies.getValue(it.requestUrl!!.queryParameter("action")!!)) }

        val movies = repository.getContentList("movies", 1)
        assertEquals(listOf("1", "2"), movies.map { it.id })
        assertEquals("p1", movies[0].image)
        // The second movie uses videos_id and image instead of id and thumbnail_url, and both
        // spellings must be read.
        assertEquals("img2", movies[1].image)
        assertEquals(listOf("3"), repository.getContentList("series", 1).map { it.id })
        assertEquals(listOf("4", "5"), repository.getContentList("search", 1, query = "t").map { it.id })
        assertTrue(repository.getContentList("html", 1).isEmpty())
        assertTrue(repository.getContentList("empty", 1).isEmpty())
        // The first two recorded requests are movies and series. The third is the search, which
        // must carry the query parameter.
        repeat(2) { server.takeRequest() }
        assertEquals("t", server.takeRequest().requestUrl!!.queryParameter("query"))
    }

    @Test
    fun rejectedFilterActionIsAnsweredByLocalFilterSortAndPaging() = runBlocking {
        // 25 movies over three pages: years 2000..2024, even ids dubbed, imdb = id % 10, every third
        // also action, every fifth from the USA.
        val all = (1..25).map {
            item(it, 1999 + it, (it % 10).toString(), if (it % 2 == 0) "T" else "F",
                if (it % 3 == 0) "اکشن، جنایی" else "درام", if (it % 5 == 0) "آمریکا" else "ایران")
        }
        answer { request ->
            val url = request.requestUrl!!
            when (url.queryParameter("action")) {
                "filter" -> MockResponse().setBody("""{"error":"unknown action: filter"}""")
                "movies" -> {
                    val page = url.queryParameter("page")!!.toInt()
                    // Page p returns items (p-1)*10+1 to p*10, so page 3 holds only 21..25.
                    MockResponse().setBody(all.drop((page - 1) * 10).take(10).joinToString(",", "[", "]"))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }

        val dubbedNewest = repository.getFilterContentList("movie", "dub", null, null, "", "YearNew", "2005", null, 1)
        // Dubbed from 2005 on, newest first: the even ids whose year 1999+id is at least 2005 are
        // 6..24, which gives ten ids, 24 down to 6. The blank imdb string applies no limit.
        assertEquals(listOf("24", "22", "20", "18", "16", "14", "12", "10", "8", "6"), dubbedNewest.map { it.id })
        val secondPage = repository.getFilterContentList("movie", "dub", null, null, null, "YearNew", "2005", null, 2)
        // The matches number exactly ten and all fit on page 1, so page 2 is empty.
        assertTrue(secondPage.isEmpty())
        val byImdb = repository.getFilterContentList("movie", "sub", null, null, "7", "imdb", null, "2010", 1)
        // "sub" selects the odd ids, "7" is a minimum imdb and "2010" an upper year. Odd ids up to
        // 11 with id % 10 of at least 7 are 7 and 9, and sorting by imdb puts 9 first.
        assertEquals(listOf("9", "7"), byImdb.map { it.id })
        // Genre 1 and country 1 are named "اکشن" and "آمریکا" by the (fallback) filter options.
        val actionFromUsa = repository.getFilterContentList("movie", null, "1", "1", null, null, null, null, 1)
        // Only 15 in 1..25 is a multiple of both 3 and 5.
        assertEquals(listOf("15"), actionFromUsa.map { it.id })

        // The first recorded request did ask for the server's filter action, and it carried no
        // imdb parameter, because the blank imdb string was dropped.
        val filterRequest = server.takeRequest()
        assertEquals("filter", filterRequest.requestUrl!!.queryParameter("action"))
        assertEquals(null, filterRequest.requestUrl!!.queryParameter("imdb"))
    }

    @Test
    fun serverFilterResultsAndFilterOptionsWithTheirFallback() = runBlocking {
        // Declared as a var so the dispatcher returns whatever body is current when each request
        // arrives.
        var optionsBody = """{"genre":[{"genre_id":7,"name":"g"}],"country":[]}"""
        answer { request ->
            when (request.requestUrl!!.queryParameter("action")) {
                "filter" -> MockResponse().setBody("""{"all":[${item(1, 2020, "7", "T")}]}""")
                "filter_options" -> MockResponse().setBody(optionsBody)
                else -> MockResponse().setResponseCode(500)
            }
        }
        assertEquals(listOf("1"), repository.getFilterContentList("serie", null, "7", null, null, null, null, null, 1).map { it.id })

        // genre_id 7 comes back from getRealId as the string "7".
        assertEquals("7", repository.getFilterOptions().genre!!.single().getRealId())
        optionsBody = """{"genre":[],"country":null}"""
        // An empty genre list and a null country make the repository use its fallback options: 13
        // genres, and a second country whose realId is "2".
        val fallback = repository.getFilterOptions()
        assertEquals(13, fallback.genre!!.size)
        assertEquals("2", fallback.country!![1].realId)
        optionsBody = "not json"
        // A body that is not JSON also falls back, giving 7 countries.
        assertEquals(7, repository.getFilterOptions().country!!.size)
    }
}
