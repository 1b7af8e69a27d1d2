/*
 * Drives MoviesViewModel, SeriesViewModel and SearchViewModel against a MockWebServer whose
 * dispatcher answers by the action, query and page parameters. It holds chosen answers on a latch
 * until the test releases it. A test can therefore change filters or query while an older page is
 * still in flight, then let that page land and check that it neither replaces nor extends the
 * newer results. Each request is logged as "action query page" so a test can count what was
 * actually fetched, while awaitMain advances Robolectric's main looper by hand.
 */
package com.example.ui.viewmodel

import android.os.Looper
import com.example.data.api.RetrofitClient
import com.example.data.repository.SevenMovieRepository
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lists and search whose user changes course while a page is still loading. */
@RunWith(RobolectricTestRunner::class)
class CatalogViewModelsTest {
    private val server = MockWebServer()
    private lateinit var repository: SevenMovieRepository
    /**
     * A var because the dispatcher reads the field on every request, so a test can swap in a fresh
     * latch once the previous one has been released.
     */
    private var hold = CountDownLatch(1)
    /**
     * Written from the server's threads and read from the test thread, hence the synchronized
     * wrapper.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())

    /**
     * items("f1", "f2") gives {"all":[{"id":"f1","title":"tf1"},{"id":"f2","title":"tf2"}]}.
     */
    private fun items(vararg ids: String) = ids.joinToString(",", """{"all":[""", "]}") { """{"id":"$it","title":"t$it"}""" }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val query = url.queryParameter("query")
                val page = url.queryParameter("page")?.toInt()
                requests.add("${url.queryParameter("action")} $query $page")
                return when (url.queryParameter("action")) {
                    // The unfiltered first page, and the second page of "b", come when the test lets them.
                    "movies", "series" -> { hold.await(10, TimeUnit.SECONDS); MockResponse().setBody(items("old1", "old2")) }
                    "filter" -> MockResponse().setBody(items("f1", "f2"))
                    "search" -> {
                        if (query == "b" && page == 2) hold.await(10, TimeUnit.SECONDS)
                        val count = if (query == "c") 3 else 10
                        // Search answers are an object keyed by index rather than an array, and
                        // each id joins query and page: page 1 of "a" yields a1-0 to a1-9, while
                        // "c" yields only c1-0 to c1-2.
                        MockResponse().setBody((0 until count).joinToString(",", "{", "}") { """"$it":{"id":"$query$page-$it"}""" })
                    }
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
        server.start()
        repository = SevenMovieRepository(RetrofitClient.create(server.url("/").toString()))
    }

    @After
    fun tearDown() {
        // Releases any dispatch still waiting on the latch, so it answers instead of blocking for
        // up to 10 seconds while the server shuts down.
        hold.countDown()
        server.shutdown()
    }

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idleFor advances Robolectric's clock and runs due main-looper tasks, and the short
            // real sleep gives the server and network threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun aFilterChosenWhileTheFirstPageLoadsIsTheOneListed() {
        val movies = MoviesViewModel(repository)
        movies.applyFilters(FilterState(dub = "dub"))
        // Released only after applyFilters, so a held unfiltered page can only answer after the
        // filter was chosen, and the list must still end up as f1 and f2.
        hold.countDown()
        awaitMain { !movies.uiState.value.isLoading && movies.uiState.value.movies.isNotEmpty() }
        assertEquals(listOf("f1", "f2"), movies.uiState.value.movies.map { it.id })
        assertEquals(2, movies.uiState.value.page)

        // The first latch is already at zero, so a fresh one is needed to hold the series request
        // the same way.
        hold = CountDownLatch(1)
        val series = SeriesViewModel(repository)
        series.applyFilters(FilterState(genreId = "3"))
        hold.countDown()
        awaitMain { !series.uiState.value.isLoading && series.uiState.value.series.isNotEmpty() }
        assertEquals(listOf("f1", "f2"), series.uiState.value.series.map { it.id })
        assertEquals(2, series.uiState.value.page)
    }

    @Test
    fun aNewQueryPagesOnlyItsOwnResults() {
        val search = SearchViewModel(repository)
        search.onQueryChanged("a")
        awaitMain { search.uiState.value.results.size == 10 }

        // Scrolling before "b" is searched fetches no page of "b".
        search.onQueryChanged("b")
        search.loadNextPage()
        awaitMain { search.uiState.value.results.firstOrNull()?.id == "b1-0" && !search.uiState.value.isLoading }

        // "c" comes while the second page of "b" loads; that page is not added to c's results.
        search.loadNextPage()
        search.onQueryChanged("c")
        awaitMain { search.uiState.value.results.size == 3 && !search.uiState.value.isLoading }
        hold.countDown()
        // A fixed number of rounds rather than awaitMain, because the expected outcome is that
        // nothing changes once b's second page is answered.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertEquals(listOf("c1-0", "c1-1", "c1-2"), search.uiState.value.results.map { it.id })
        assertNull(search.uiState.value.error)
        // Exactly one request means the loadNextPage made before "b" had results sent none, and
        // the later one sent a single request.
        assertEquals(1, requests.count { it == "search b 2" })
    }
}
