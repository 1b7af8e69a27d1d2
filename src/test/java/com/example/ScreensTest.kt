/*
 * Exercises the main screens through MainActivity against StandIn.server, with AppRule resetting
 * data before each test. The tests cover home sections, search with paging, and a favourite and
 * download from the detail screen appearing in the saved screen and being removed. They also cover
 * a notification tap that the server records as read, and the about screen's error and retry.
 * await waits up to 10 s for an exact text match. Only the about test points a view model at its
 * own MockWebServer.
 */
package com.example

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.data.api.RetrofitClient
import com.example.data.repository.SevenMovieRepository
import com.example.ui.screens.AboutScreen
import com.example.ui.viewmodel.AboutViewModel
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScreensTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text), 10_000)

    @Test
    fun homeShowsItsSectionsAndTheHeaderAd() {
        await("جدیدترین فیلم‌ها")
        compose.onNodeWithText("اشتراک ویژه با ۵۰٪ تخفیف").assertExists()
        compose.onNodeWithText("جدیدترین سریال‌ها").assertExists()
        // performScrollToNode on the first scrollable container brings a later section into
        // composition, and the row checked next sits there.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("ایرانی"))
        compose.onNodeWithText("جدیدترین سریال‌ها هر هفته").assertExists()
    }

    @Test
    fun searchFindsTitlesAndLoadsTheNextPage() {
        compose.onNodeWithText("جستجو").performClick()
        compose.onNodeWithText("نام فیلم یا سریال...").performTextInput("ه")
        // Advances the paused main looper's clock by 600 ms, so work that the search screen
        // scheduled after the typing can run before results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        await("سایه‌های شهر")
        compose.waitUntil(10_000) {
            // The scroll is retried inside the wait because the row after index 10 appears only
            // once the next search page has been appended.
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(10)
            compose.onAllNodes(hasText("قصه‌های شب")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun detailFavouriteAndDownloadShowInSavedAndAreRemovable() {
        await("مسافر زمان")
        compose.onNodeWithText("مسافر زمان").performClick()
        await("ژانر: علمی تخیلی، اکشن")
        compose.onNodeWithText("دانلود با سرعت بالا").assertExists()
        compose.onNodeWithContentDescription("افزودن به نشان‌شده‌ها").performClick()
        compose.waitUntilAtLeastOneExists(hasContentDescription("حذف از نشان‌شده‌ها"), 5_000)
        compose.onNodeWithContentDescription("دانلود کیفیت 1080p").performClick()

        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("ذخیره‌ها").performClick()
        // Before the constraints are released, the download shows as queued and offers no Stop
        // control.
        compose.waitUntilAtLeastOneExists(hasText("در صف", substring = true), 5_000)
        compose.onNodeWithContentDescription("Stop").assertDoesNotExist()
        // The test WorkManager meets no constraints until its driver is told to. Without this step
        // the download stays queued and the completed text never appears.
        startQueuedWork(compose.activity)
        compose.waitUntilAtLeastOneExists(hasText("کامل شد", substring = true), 15_000)
        compose.onNodeWithText("2026").assertExists()
        // Deleting the first saved entry removes the favourite, after which the empty-favourites
        // message shows.
        compose.onAllNodesWithContentDescription("Delete").onFirst().performClick()
        compose.waitUntilAtLeastOneExists(hasText("هنوز چیزی نشان نشده است."), 5_000)
    }

    @Test
    fun notificationsOpenFromSettingsAndATapMarksOneRead() {
        compose.onNodeWithText("تنظیمات").performClick()
        compose.onNodeWithText("اطلاعیه‌ها").performClick()
        await("سریال جدید اضافه شد")
        compose.onNodeWithText("سریال جدید اضافه شد").performClick()
        // The tap is checked on the server side: notification id 1 must end up in StandIn.server's
        // read set.
        compose.waitUntil(5_000) { 1 in StandIn.server.readNotificationIds }
        compose.onNodeWithContentDescription("بازگشت").performClick()
        await("بررسی نسخه جدید")
    }

    @Test
    fun aboutShowsItsFieldsAndRetriesAfterAnError() {
        compose.onNodeWithText("تنظیمات").performClick()
        compose.onNodeWithText("درباره ما").performClick()
        await("support@mediaapp.example")
        compose.onNodeWithText("اپ نمونه نسخه 3.4.9").assertExists()

        val server = MockWebServer()
        // MockWebServer serves queued responses in order, so the first load gets a 500 and the
        // retry gets the JSON body.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"title":"درباره","email":"a@b.example"}"""))
        val viewModel = AboutViewModel(SevenMovieRepository(RetrofitClient.create(server.url("/").toString())))
        // Replaces MainActivity's content with an AboutScreen bound to the view model that talks
        // to this server.
        compose.activity.runOnUiThread { compose.activity.setContent { AboutScreen(viewModel, onBack = {}) } }
        await("تلاش مجدد")
        // The status code must appear within the error text, so it is matched as a substring.
        assertTrue(compose.onAllNodes(hasText("(خطای 500)", substring = true)).fetchSemanticsNodes().isNotEmpty())
        compose.onNodeWithText("تلاش مجدد").performClick()
        await("a@b.example")
        server.shutdown()
    }
}
