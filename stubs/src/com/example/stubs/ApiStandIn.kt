// Stand-in for the app's API server, which can't be had here: an HTTP server on loopback that
// answers every action of SevenMovieApiService from its own data file (stubs/data/catalog.json),
// computing each answer, and serves the files behind the download links with their stated sizes.
package com.example.stubs

import com.squareup.moshi.Moshi
import java.io.File
import java.util.Collections
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

@Suppress("UNCHECKED_CAST")
class ApiStandIn(dataFile: File = File("stubs/data/catalog.json")) {
    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)
    private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>
    private val titles = data["titles"] as List<Map<String, Any?>>
    private val server = MockWebServer()

    /** Ids of the notifications that the app marked as read. */
    val readNotificationIds: MutableSet<Int> = Collections.synchronizedSet(mutableSetOf())

    /** The version that app_info reports; the data file's unless a run changes it. */
    @Volatile
    var appVersion: String = (data["app_info"] as Map<String, Any?>)["version"] as String

    /** Whether app_info demands the update; the data file's unless a run changes it. */
    @Volatile
    var updateRequired: Boolean = (data["app_info"] as Map<String, Any?>)["update_required"] as Boolean

    lateinit var baseUrl: HttpUrl
        private set

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            // Each answer closes its connection: here a call on a kept-alive connection was seen
            // to hang after the app had cancelled calls of an activity that was gone.
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request).setHeader("Connection", "close")
        }
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        baseUrl = server.url("/")
        return baseUrl.toString()
    }

    fun shutdown() = server.shutdown()

    private fun ok(body: Any?) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun url(path: String) = baseUrl.resolve(path).toString()

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        if (path.startsWith("/files/")) return file(path)
        if (path != "/api.php") return MockResponse().setResponseCode(404).setBody("<html><body>Not found</body></html>")
        val q = { name: String -> url.queryParameter(name)?.takeIf { it.isNotEmpty() } }
        val page = q("page")?.toIntOrNull() ?: 1
        return when (q("action")) {
            "home" -> ok(home())
            "movies" -> ok(mapOf("all" to page(ofType("movie"), page).map(::item)))
            "series" -> ok(mapOf("all" to page(ofType("serie"), page).map(::item)))
            "search" -> {
                val found = titles.filter { (it["title"] as String).contains(q("query") ?: "", ignoreCase = true) }
                ok(page(found, page).mapIndexed { i, t -> i.toString() to item(t) }.toMap())
            }
            "filter_options" -> ok(mapOf("genre" to data["genres"], "country" to data["countries"]))
            "filter" -> ok(mapOf("all" to page(filter(q), page).map(::item)))
            "detail" -> ok(detail(q("id")))
            "notifications" -> ok(mapOf("notifications" to (data["notifications"] as List<Map<String, Any?>>).map {
                it - "path" + ("link_url" to url(it["path"] as String)) + ("image_url" to null)
            }))
            "notification_read" -> {
                readNotificationIds.add(q("id")?.toIntOrNull() ?: return MockResponse().setResponseCode(400))
                ok(mapOf("success" to true))
            }
            "about" -> ok((data["about"] as Map<String, Any?>) - "website_path" + ("website" to baseUrl.toString()) + ("logo" to null))
            "app_info" -> ok(appInfo())
            else -> ok(mapOf("error" to "unknown action: ${q("action")}"))
        }
    }

    private fun ofType(type: String) = titles.filter { it["type"] == type }

    private fun year(t: Map<String, Any?>) = (t["year"] as String).toInt()

    private fun imdb(t: Map<String, Any?>) = (t["imdb"] as String).toDouble()

    private fun page(list: List<Map<String, Any?>>, page: Int) = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)

    private fun item(t: Map<String, Any?>) = mapOf(
        "id" to t["id"], "title" to t["title"], "thumbnail_url" to url("posters/${t["id"]}.jpg"),
        "imdb" to t["imdb"], "year" to t["year"], "genre" to t["genre"], "country" to t["country"],
        "desc" to t["desc"], "dubbed" to t["dubbed"]
    )

    private fun ads(slot: String) = (data["ads"] as List<Map<String, Any?>>).filter { it["slot"] == slot }.map {
        mapOf("id" to it["id"], "title" to it["title"], "link_url" to url(it["path"] as String), "image_url" to null,
            "slot" to it["slot"], "priority" to it["priority"])
    }

    private fun home(): Map<String, Any?> {
        val newest = compareByDescending<Map<String, Any?>> { year(it) }
        return mapOf(
            "NewMovie" to ofType("movie").sortedWith(newest).take(10).map(::item),
            "NewSerie" to ofType("serie").sortedWith(newest).take(10).map(::item),
            "updated_serie" to ofType("serie").sortedByDescending { it["updated"] as String }.take(10).map(::item),
            "Nostalgy" to titles.filter { year(it) < 2000 }.map(::item),
            "iran" to titles.filter { it["country"] == "ایران" }.map(::item),
            "_platform_ads" to ads("header") + ads("between_rows")
        )
    }

    private fun filter(q: (String) -> String?): List<Map<String, Any?>> {
        var list = titles.filter { q("type") == null || it["type"] == q("type") }
        q("dub")?.let { dub -> list = list.filter { (it["dubbed"] == "T") == (dub == "dub") } }
        q("genre")?.toIntOrNull()?.let { g -> list = list.filter { (it["genre_ids"] as List<Double>).any { id -> id.toInt() == g } } }
        q("country")?.toIntOrNull()?.let { c -> list = list.filter { (it["country_id"] as Double).toInt() == c } }
        q("imdb")?.toDoubleOrNull()?.let { min -> list = list.filter { imdb(it) >= min } }
        q("year_from")?.toIntOrNull()?.let { from -> list = list.filter { year(it) >= from } }
        q("year_to")?.toIntOrNull()?.let { to -> list = list.filter { year(it) <= to } }
        return when (q("sort")) {
            "YearNew", "new" -> list.sortedByDescending { year(it) }
            "YearOld", "old" -> list.sortedBy { year(it) }
            "imdb" -> list.sortedByDescending { imdb(it) }
            else -> list
        }
    }

    private fun size(bytes: Any?) = "${(bytes as Double).toLong() / 1000} KB"

    private fun detail(id: String?): Map<String, Any?> {
        val t = titles.firstOrNull { it["id"] == id } ?: return mapOf("detiles" to emptyList<Any>(), "_platform_ads" to emptyList<Any>())
        val links: Any? = if (t["type"] == "movie") {
            (t["links"] as List<Map<String, Any?>>).mapIndexed { i, l ->
                mapOf("name" to l["name"], "link" to url("files/${t["id"]}/$i.mp4"), "subtitle" to l["subtitle"], "video_size" to size(l["size"]))
            }
        } else {
            (t["seasons"] as List<Map<String, Any?>>).mapIndexed { s, season ->
                mapOf("session_title" to season["title"], "links" to (season["episodes"] as List<Map<String, Any?>>).mapIndexed { e, ep ->
                    mapOf("name" to ep["name"], "link" to url("files/${t["id"]}/s${s + 1}e${e + 1}.mp4"), "subtitle" to null, "video_size" to size(ep["size"]))
                })
            }
        }
        return mapOf(
            "detiles" to listOf(mapOf(
                "id" to t["id"], "title" to t["title"], "poster_url" to url("posters/${t["id"]}.jpg"), "imdb_rating" to t["imdb"],
                "year" to t["year"], "description" to t["desc"], "genre" to t["genre"], "country" to t["country"],
                "is_duble" to t["dubbed"], "download_link" to links
            )),
            "_platform_ads" to ads("detail")
        )
    }

    private fun appInfo(): Map<String, Any?> {
        val info = data["app_info"] as Map<String, Any?>
        return mapOf(
            "app_name" to info["app_name"], "version" to appVersion, "update_required" to updateRequired,
            "message" to info["message"], "description" to info["description"],
            "downloads" to mapOf("android" to url(info["android_path"] as String), "windows" to url(info["windows_path"] as String)),
            "_platform_ads" to emptyList<Any>(), "_platform_meta" to mapOf("ad_note" to null, "generated_at" to null)
        )
    }

    /** The bytes behind a download link: /files/{id}/{n}.mp4 or /files/{id}/s{season}e{episode}.mp4. */
    private fun file(path: String): MockResponse {
        val parts = path.removePrefix("/files/").split("/")
        val t = titles.firstOrNull { it["id"] == parts.getOrNull(0) }
        val name = parts.getOrNull(1)?.removeSuffix(".mp4") ?: ""
        val size: Any? = when {
            t == null -> if (parts.getOrNull(0) == "app") 1000.0 else null
            t["type"] == "movie" -> (t["links"] as List<Map<String, Any?>>).getOrNull(name.toIntOrNull() ?: -1)?.get("size")
            else -> Regex("s(\\d+)e(\\d+)").matchEntire(name)?.let { m ->
                val season = (t["seasons"] as List<Map<String, Any?>>).getOrNull(m.groupValues[1].toInt() - 1)
                (season?.get("episodes") as List<Map<String, Any?>>?)?.getOrNull(m.groupValues[2].toInt() - 1)?.get("size")
            }
        }
        size ?: return MockResponse().setResponseCode(404)
        val bytes = ByteArray((size as Double).toInt()) { (it * 31 + path.length).toByte() }
        return MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(bytes))
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
