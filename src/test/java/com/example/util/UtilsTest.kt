/*
 * Checks version comparison, readable error messages by exception type and HTTP code, picking one
 * ad for a slot, and TTL expiry in CacheManager.
 */
package com.example.util

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.AdItem
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun versionComparisonIsNumericPerSegment() {
        assertTrue(VersionUtils.isVersionNewer("3.4.9", "3.5.0"))
        // A leading v is ignored and segments compare as numbers: 10 beats 9, although "1.10"
        // sorts before "1.9" as text.
        assertTrue(VersionUtils.isVersionNewer("1.9", "v1.10"))
        // An extra zero segment does not make a version newer.
        assertFalse(VersionUtils.isVersionNewer("1.2", "1.2.0"))
        assertFalse(VersionUtils.isVersionNewer("3.4.9", "3.4.8"))
        assertFalse(VersionUtils.isVersionNewer("3.4.9", " "))
        // A null installed version compares as older than the latest.
        assertTrue(VersionUtils.isVersionNewer(null, "1.0.1"))
    }

    @Test
    fun errorMessagesFollowTheCause() {
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        // UnknownHostException and SocketTimeoutException both extend IOException, so these three
        // checks show that the subclasses get their own messages ahead of the general one.
        assertTrue(ErrorUtils.getReadableErrorMessage(UnknownHostException()).startsWith("خطا در اتصال به اینترنت"))
        assertTrue(ErrorUtils.getReadableErrorMessage(SocketTimeoutException()).startsWith("پاسخ از سرور"))
        assertTrue(ErrorUtils.getReadableErrorMessage(IOException()).startsWith("خطای ارتباط"))
        assertTrue(ErrorUtils.getReadableErrorMessage(http(404)).contains("404"))
        // 502 and 504 share one message, while 404 and 429 carry their code in the text.
        assertEquals(ErrorUtils.getReadableErrorMessage(http(502)), ErrorUtils.getReadableErrorMessage(http(504)))
        assertTrue(ErrorUtils.getReadableErrorMessage(http(429)).endsWith("429"))
        assertTrue(ErrorUtils.getReadableErrorMessage(IllegalStateException()).startsWith("یک خطای ناشناخته"))
    }

    @Test
    fun adForSlotIsTheHighestPriorityOfThatSlot() {
        fun ad(id: Int, slot: String, priority: Int?) = AdItem(id, "ad$id", null, null, slot, priority)
        val ads = listOf(ad(1, "header", null), ad(2, "header", 3), ad(3, "detail", 9), ad(4, "header", 3))
        // The expected ad is a header ad, so SLOT_HOME_TOP matches slot "header". Ads 2 and 4 tie
        // at priority 3 and the earlier one wins. Ad 1's null priority ranks below them, and ad
        // 3's 9 belongs to another slot.
        assertEquals(2, AdHelper().getAdsForSlot(ads, AdHelper.SLOT_HOME_TOP)!!.id)
        assertNull(AdHelper().getAdsForSlot(ads, AdHelper.SLOT_BETWEEN_ITEMS))
        assertNull(AdHelper().getAdsForSlot(null, AdHelper.SLOT_DETAIL))
    }

    @Test
    fun cachedResponsesExpireAfterTheirTtl() {
        val cache = CacheManager(ApplicationProvider.getApplicationContext())
        cache.cacheApiResponse("home", "{}", ttlMinutes = 1)
        assertEquals("{}", cache.getCachedApiResponse("home"))
        cache.cacheApiResponse("old", "{}", ttlMinutes = 0)
        // The sleep moves the clock past the moment of caching, so a zero-minute TTL has surely
        // elapsed.
        Thread.sleep(5)
        assertNull(cache.getCachedApiResponse("old"))
        assertNull(cache.getCachedApiResponse("never"))
    }
}
