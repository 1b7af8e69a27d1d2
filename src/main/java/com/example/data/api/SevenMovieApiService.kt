/*
 * Declares the server API as Retrofit suspend functions that all GET the same path, resolved
 * against the base URL the client was built with. Most calls fix their action through a default
 * argument and return a parsed model, while getFilter, getContentList and markNotificationRead
 * return the raw body for the caller to read.
 */
package com.example.data.api

import com.example.data.model.AboutResponse
import com.example.data.model.AppInfoResponse
import com.example.data.model.DetailResponse
import com.example.data.model.FilterOptionsResponse
import com.example.data.model.HomeResponse
import com.example.data.model.NotificationResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every call goes to one endpoint; the action parameter chooses what the server answers. Null
 * parameters are left out of the query.
 */
interface SevenMovieApiService {

    @GET(ENDPOINT)
    suspend fun getHome(@Query("action") action: String = "home"): HomeResponse

    @GET(ENDPOINT)
    suspend fun getFilterOptions(@Query("action") action: String = "filter_options"): FilterOptionsResponse

    /**
     * page is a non-null Int and is always sent, while each null filter is dropped; with only type
     * "movie" and page 2 set, the query is action=filter&type=movie&page=2.
     */
    @GET(ENDPOINT)
    suspend fun getFilter(
        @Query("action") action: String = "filter",
        @Query("type") type: String?,
        @Query("dub") dub: String?,
        @Query("genre") genre: String?,
        @Query("country") country: String?,
        @Query("imdb") imdb: String?,
        @Query("sort") sortBy: String?,
        @Query("year_from") yearFrom: String?,
        @Query("year_to") yearTo: String?,
        @Query("page") page: Int
    ): ResponseBody

    /**
     * Unlike the other calls, this has no default action, so each caller chooses it, and the
     * search query and filters travel with it.
     */
    @GET(ENDPOINT)
    suspend fun getContentList(
        @Query("action") action: String,
        @Query("page") page: Int,
        @Query("query") query: String?,
        @Query("type") type: String?,
        @Query("dub") dub: String?,
        @Query("genre") genre: String?,
        @Query("country") country: String?,
        @Query("imdb") imdb: String?,
        @Query("sort") sortBy: String?,
        @Query("year_from") yearFrom: String?,
        @Query("year_to") yearTo: String?
    ): ResponseBody

    @GET(ENDPOINT)
    suspend fun getDetail(@Query("action") action: String = "detail", @Query("id") id: String): DetailResponse

    @GET(ENDPOINT)
    suspend fun getAppInfo(@Query("action") action: String = "app_info"): AppInfoResponse

    @GET(ENDPOINT)
    suspend fun getNotifications(@Query("action") action: String = "notifications"): NotificationResponse

    @GET(ENDPOINT)
    suspend fun markNotificationRead(@Query("action") action: String = "notification_read", @Query("id") id: Int): ResponseBody

    @GET(ENDPOINT)
    suspend fun getAbout(@Query("action") action: String = "about"): AboutResponse

    companion object {
        /**
         * A relative path with no leading slash, so Retrofit resolves it under the base URL's own
         * path instead of the host root.
         */
        const val ENDPOINT = "api.php"
    }
}
