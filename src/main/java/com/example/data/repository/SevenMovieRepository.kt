/*
 * Wraps a remote API service in suspend calls that run on the IO dispatcher, log each request and
 * rethrow failures to the caller, except filter options, which fall back to fixed local lists.
 * Content lists arrive as raw response bodies and are parsed by hand: parseContentListJson accepts
 * a top-level array, an object holding an "all" array, or, for search, an object with numbered
 * keys, and turns each element into a ContentItem through parseItem. When the server's filter
 * endpoint answers with an error, getFilterContentList rebuilds the result itself: it pulls up to
 * three pages of the plain movie or series list through getContentList, asks getFilterOptions to
 * map genre and country ids to names, then filters, sorts and pages locally.
 */
package com.example.data.repository

import android.util.Log
import com.example.data.api.SevenMovieApiService
import com.example.data.model.AboutResponse
import com.example.data.model.AppInfoResponse
import com.example.data.model.ContentItem
import com.example.data.model.CountryItem
import com.example.data.model.DetailResponse
import com.example.data.model.FilterOptionsResponse
import com.example.data.model.GenreItem
import com.example.data.model.HomeResponse
import com.example.data.model.NotificationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state beyond the api service, and every public method is a suspend function, so callers
 * must invoke it from a coroutine.
 */
class SevenMovieRepository(private val apiService: SevenMovieApiService) {

    /**
     * Logs list sizes through ?.size, so a missing list logs as null rather than failing; any
     * exception is logged and rethrown unchanged.
     */
    suspend fun getHomeData(): HomeResponse = withContext(Dispatchers.IO) {
        try {
            Log.d("RetrofitDebug", "Fetching home data...")
            val response = apiService.getHome()
            Log.d("RetrofitDebug", "Successfully fetched home data. Movies: ${response.newMovie?.size}, Series: ${response.newSerie?.size}")
            response
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error fetching home data: ${e.localizedMessage}", e)
            throw e
        }
    }

    suspend fun getFilterOptions(): FilterOptionsResponse = withContext(Dispatchers.IO) {
        try {
            Log.d("RetrofitDebug", "Fetching filter options from API...")
            val response = apiService.getFilterOptions()
            // A response is treated as a failure only when both lists are null or empty; one empty
            // list alone passes through as received.
            if (response.genre.isNullOrEmpty() && response.country.isNullOrEmpty()) {
                throw Exception("Received empty filter options response")
            }
            Log.d("RetrofitDebug", "Successfully fetched filter options. Genres: ${response.genre?.size}, Countries: ${response.country?.size}")
            response
        } catch (e: Exception) {
            // Network failures, parse failures and the empty-response exception thrown above all
            // end here, and the method returns fixed lists instead of throwing.
            Log.w("RetrofitDebug", "Error fetching filter options from API, returning high-quality fallback: ${e.localizedMessage}")
            // Local fallback values
            val fallbackGenres = listOf(
                GenreItem(1, null, "اکشن"),
                GenreItem(2, null, "کمدی"),
                GenreItem(3, null, "درام"),
                GenreItem(4, null, "ترسناک"),
                GenreItem(5, null, "علمی تخیلی"),
                GenreItem(6, null, "جنایی"),
                GenreItem(7, null, "انیمیشن"),
                GenreItem(8, null, "خانوادگی"),
                GenreItem(9, null, "مستند"),
                GenreItem(10, null, "معمایی"),
                GenreItem(11, null, "هیجان انگیز"),
                GenreItem(12, null, "وسترن"),
                GenreItem(13, null, "ماجراجویی")
            )
            // These ids are what the local filter path in getFilterContentList matches against
            // when the server is unreachable.
            val fallbackCountries = listOf(
                CountryItem(1, "آمریکا"),
                CountryItem(2, "ایران"),
                CountryItem(3, "کره جنوبی"),
                CountryItem(4, "انگلستان"),
                CountryItem(5, "فرانسه"),
                CountryItem(6, "ژاپن"),
                CountryItem(7, "هند")
            )
            return@withContext FilterOptionsResponse(genre = fallbackGenres, country = fallbackCountries)
        }
    }

    suspend fun getFilterContentList(
        type: String?,
        dub: String?,
        genre: String?,
        country: String?,
        imdb: String?,
        sortBy: String?,
        yearFrom: String?,
        yearTo: String?,
        page: Int
    ): List<ContentItem> = withContext(Dispatchers.IO) {
        // Blank choices become null through takeIf, so the request carries no value for them
        // rather than an empty parameter.
        try {
            Log.d("RetrofitDebug", "Calling getFilter API. Type: $type, Dub: $dub, Genre: $genre, Country: $country, IMDB: $imdb, Page: $page")
            val jsonString = apiService.getFilter(
                type = type?.takeIf { it.isNotEmpty() },
                dub = dub?.takeIf { it.isNotEmpty() },
                genre = genre?.takeIf { it.isNotEmpty() },
                country = country?.takeIf { it.isNotEmpty() },
                imdb = imdb?.takeIf { it.isNotEmpty() },
                sortBy = sortBy?.takeIf { it.isNotEmpty() },
                yearFrom = yearFrom?.takeIf { it.isNotEmpty() },
                yearTo = yearTo?.takeIf { it.isNotEmpty() },
                page = page
            ).string()
            
            // The server rejected the filter action; fall back to filtering locally
            if (jsonString.contains("\"error\"") && jsonString.contains("action:")) {
                // Detection is textual: the body must contain both a quoted "error" and "action:";
                // any other body, including other error shapes, goes to the JSON parser below.
                Log.w("RetrofitDebug", "Server filter action returned error: $jsonString. Falling back to local filter.")
                
                // 1. Fallback to the server's normal getContentList
                val normalAction = if (type == "serie") "series" else "movies"
                // Fetches at most three server pages and stops at the first empty one, so the
                // local results only ever cover those items; with page 2 empty, only page 1 is
                // filtered.
                val allItems = mutableListOf<ContentItem>()
                for (p in 1..3) {
                    // getContentList rethrows its own failures, so an error on any page leaves
                    // this method through the catch below.
                    val pItems = getContentList(normalAction, p)
                    if (pItems.isEmpty()) break
                    allItems.addAll(pItems)
                }
                
                // 2. Perform local filtering
                var filtered = allItems.toList()
                
                if (!dub.isNullOrEmpty()) {
                    filtered = filtered.filter { 
                        // A dub value of "dub" keeps items flagged "T" or "yes"; any other
                        // non-empty value keeps "F" or "no"; items with a null or unrecognised
                        // flag drop out either way.
                        if (dub == "dub") it.dubbed == "T" || it.dubbed == "yes" 
                        else it.dubbed == "F" || it.dubbed == "no" 
                    }
                }
                if (!genre.isNullOrEmpty() || !country.isNullOrEmpty()) {
                    // Items name their genres and country, e.g. "اکشن، جنایی", so the chosen ids
                    // are matched by the names that the filter options give them.
                    val options = getFilterOptions()
                    // Genres match on getRealId() and countries on realId; if no option matches
                    // the chosen id, the name is null and the contains check below fails for every
                    // item, so the result is empty.
                    val genreName = options.genre?.find { it.getRealId() == genre }?.name
                    val countryName = options.country?.find { it.realId == country }?.name
                    // Each item's field is split on both the ASCII and the Arabic comma and
                    // trimmed, then matched exactly; for example "A، B" yields "A" and "B", so a
                    // chosen name "A" keeps the item.
                    filtered = filtered.filter {
                        (genre.isNullOrEmpty() || it.genre?.split(',', '،')?.map(String::trim)?.contains(genreName) == true) &&
                            (country.isNullOrEmpty() || it.country?.split(',', '،')?.map(String::trim)?.contains(countryName) == true)
                    }
                }
                if (!imdb.isNullOrEmpty()) {
                    // An unparsable threshold becomes 0.0 and keeps every item; items without a
                    // numeric rating count as 0.0, so a threshold of "7" keeps "7.5" and drops a
                    // missing rating.
                    val minImdb = imdb.toDoubleOrNull() ?: 0.0
                    filtered = filtered.filter { (it.imdb?.toDoubleOrNull() ?: 0.0) >= minImdb }
                }
                if (!yearFrom.isNullOrEmpty()) {
                    // Items without a numeric year count as 0, so any positive yearFrom removes
                    // them.
                    val fromYear = yearFrom.toIntOrNull() ?: 0
                    filtered = filtered.filter { (it.year?.trim()?.toIntOrNull() ?: 0) >= fromYear }
                }
                if (!yearTo.isNullOrEmpty()) {
                    // Here a missing year counts as Int.MAX_VALUE, so yearTo removes such items,
                    // while an unparsable yearTo keeps every item.
                    val toYear = yearTo.toIntOrNull() ?: Int.MAX_VALUE
                    filtered = filtered.filter { (it.year?.trim()?.toIntOrNull() ?: Int.MAX_VALUE) <= toYear }
                }
                if (!sortBy.isNullOrEmpty()) {
                    // Unknown values leave the fetched order; missing years sort as 0, so they
                    // come last for newest-first and first for oldest-first.
                    when (sortBy) {
                        "new", "YearNew" -> filtered = filtered.sortedByDescending { it.year?.trim()?.toIntOrNull() ?: 0 }
                        "old", "YearOld" -> filtered = filtered.sortedBy { it.year?.trim()?.toIntOrNull() ?: 0 }
                        "imdb" -> filtered = filtered.sortedByDescending { it.imdb?.toDoubleOrNull() ?: 0.0 }
                    }
                }
                
                // 3. Paginate locally
                val pageSize = 10
                // Pages are 1-based with ten items each: page 2 gives startIndex 10, and with 14
                // filtered items endIndex is 14, returning four items.
                val startIndex = (page - 1) * pageSize
                // A page past the end yields an empty list rather than an index error.
                if (startIndex >= filtered.size) return@withContext emptyList()
                val endIndex = minOf(startIndex + pageSize, filtered.size)
                return@withContext filtered.subList(startIndex, endIndex)
            }
            
            // The "filter" action takes the non-search branch of the parser, so items must be in a
            // top-level array or under "all".
            parseContentListJson(jsonString, "filter")
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error in getFilterContentList: ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Passes every parameter through unchanged, empty strings included, and the action also picks
     * the parsing strategy, with "search" expecting numbered keys.
     */
    suspend fun getContentList(
        action: String,
        page: Int,
        query: String? = null,
        type: String? = null,
        dub: String? = null,
        genre: String? = null,
        country: String? = null,
        imdb: String? = null,
        sortBy: String? = null,
        yearFrom: String? = null,
        yearTo: String? = null
    ): List<ContentItem> = withContext(Dispatchers.IO) {
        try {
            Log.d("RetrofitDebug", "Fetching content list. Action: $action, Page: $page, Query: $query, Genre: $genre, IMDB: $imdb")
            val jsonString = apiService.getContentList(
                action = action,
                page = page,
                query = query,
                type = type,
                dub = dub,
                genre = genre,
                country = country,
                imdb = imdb,
                sortBy = sortBy,
                yearFrom = yearFrom,
                yearTo = yearTo
            ).string()
            // Parsing does not throw, so an empty result can mean either no items or an unreadable
            // body; only failures from the call itself reach the catch.
            parseContentListJson(jsonString, action)
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error calling getContentList (Action: $action, Page: $page): ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Any parse exception is caught and logged, and the items added before it are still returned,
     * so a body that breaks midway yields a partial list.
     */
    private fun parseContentListJson(json: String, action: String): List<ContentItem> {
        val items = mutableListOf<ContentItem>()
        try {
            val trimmed = json.trim()
            Log.d("RetrofitDebug", "Parsing content list json for action [$action]. Length: ${trimmed.length} characters.")
            
            if (trimmed.isEmpty()) {
                Log.w("RetrofitDebug", "Warning: Received empty JSON response body.")
                return items
            }

            // The prefix check is case-sensitive; HTML starting any other way falls to the final
            // else branch and is logged there.
            if (trimmed.startsWith("<!DOCTYPE html>") || trimmed.startsWith("<html")) {
                val first500 = trimmed.take(500)
                Log.e("RetrofitDebug", "Error: Received HTML response instead of JSON. First 500 chars: $first500")
                return items
            }

            if (trimmed.startsWith("[")) {
                val jsonArray = JSONArray(trimmed)
                Log.d("RetrofitDebug", "Parsed JSON array of size ${jsonArray.length()}")
                for (i in 0 until jsonArray.length()) {
                    // getJSONObject throws when an element is not an object, which ends parsing at
                    // that element through the outer catch.
                    val obj = jsonArray.getJSONObject(i)
                    items.add(parseItem(obj))
                }
            } else if (trimmed.startsWith("{")) {
                val jsonObject = JSONObject(trimmed)
                Log.d("RetrofitDebug", "Parsed JSON object. Strategy action: $action")
                
                // Search results come as an object keyed "0", "1", ...
                if (action == "search") {
                    // Keys are read from "0" upward until the first gap, so keys "0", "1" and "3"
                    // yield two items.
                    var index = 0
                    while (jsonObject.has(index.toString())) {
                        val obj = jsonObject.getJSONObject(index.toString())
                        items.add(parseItem(obj))
                        index++
                    }
                    // Fallback just in case they are keyed differently
                    if (items.isEmpty()) {
                        // Runs only when the numbered scan found nothing; values that are not
                        // objects are skipped.
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            jsonObject.optJSONObject(key)?.let {
                                items.add(parseItem(it))
                            }
                        }
                    }
                } else {
                    // Other responses hold the items under "all"
                    val jsonArray = jsonObject.optJSONArray("all")
                    if (jsonArray != null) {
                        Log.d("RetrofitDebug", "Parsed 'all' array of size ${jsonArray.length()}")
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            items.add(parseItem(obj))
                        }
                    } else {
                        // The keys are gathered only for the log message; the result stays empty.
                        val keysList = mutableListOf<String>()
                        val keysIter = jsonObject.keys()
                        while (keysIter.hasNext()) {
                            keysList.add(keysIter.next())
                        }
                        Log.w("RetrofitDebug", "Warning: JSON object has no 'all' key. Keys present: ${keysList.joinToString()}")
                    }
                }
            } else {
                // Reached for bodies such as a bare string or number.
                val first200 = trimmed.take(200)
                Log.e("RetrofitDebug", "Error: JSON response does not start with '[' or '{'. First 200 chars: $first200")
            }
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Exception occurred during JSON parsing of content list: ${e.localizedMessage}", e)
            // Logs the untrimmed body in full, so large responses produce long log lines.
            Log.e("RetrofitDebug", "Raw JSON content that failed to parse: $json")
        }
        return items
    }

    /**
     * Fallback values are computed before each outer lookup; an item with neither "id" nor
     * "videos_id" gets an empty id, and other missing keys become null.
     */
    private fun parseItem(obj: JSONObject): ContentItem {
        return ContentItem(
            // falls back to "videos_id" when "id" is missing
            id = obj.optString("id", obj.optString("videos_id", "")),
            title = obj.optString("title", null),
            // falls back to "image" when "thumbnail_url" is missing
            image = obj.optString("thumbnail_url", obj.optString("image", null)),
            imdb = obj.optString("imdb", null),
            year = obj.optString("year", null),
            genre = obj.optString("genre", null),
            country = obj.optString("country", null),
            desc = obj.optString("desc", null),
            dubbed = obj.optString("dubbed", null)
        )
    }

    /**
     * The detail response is returned as built by the API service; only its list size is logged.
     */
    suspend fun getContentDetail(id: String): DetailResponse = withContext(Dispatchers.IO) {
        try {
            Log.d("RetrofitDebug", "Fetching content detail for id: $id")
            val response = apiService.getDetail(id = id)
            Log.d("RetrofitDebug", "Successfully fetched detail for id: $id. details list size: ${response.details?.size}")
            response
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error fetching content detail for id: $id: ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Fields are logged as received, and the decision on update_required is left to the caller.
     */
    suspend fun getAppUpdateInfo(): AppInfoResponse = withContext(Dispatchers.IO) {
        try {
            Log.d("RetrofitDebug", "Fetching app update info...")
            val response = apiService.getAppInfo()
            Log.d("RetrofitDebug", "Successfully fetched app update info. New Version: ${response.version}, Required: ${response.update_required}")
            response
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error fetching app update info: ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Unlike the other calls, success is not logged; failures are still logged and rethrown.
     */
    suspend fun getNotifications(): NotificationResponse = withContext(Dispatchers.IO) {
        try {
            apiService.getNotifications()
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error fetching notifications: ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Returns the raw OkHttp ResponseBody, which the caller must read or close to release the
     * connection.
     */
    suspend fun markNotificationRead(id: Int): ResponseBody = withContext(Dispatchers.IO) {
        try {
            apiService.markNotificationRead(id = id)
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error marking notification read: ${e.localizedMessage}", e)
            throw e
        }
    }

    /**
     * Same pattern as getNotifications: no success log, and errors are logged and rethrown.
     */
    suspend fun getAbout(): AboutResponse = withContext(Dispatchers.IO) {
        try {
            apiService.getAbout()
        } catch (e: Exception) {
            Log.e("RetrofitDebug", "Error fetching about info: ${e.localizedMessage}", e)
            throw e
        }
    }
}
