/*
 * Drives the whole app from launch on a fixed 411x891 dp Robolectric screen. AppRule runs first
 * (order 0), so StandIn.server, a fresh Room instance, the test WorkManager and empty user data
 * are ready before the compose rule starts MainActivity. The single test waits for the start-up
 * notifications, then opens the movie list and pages it by scrolling. Finally it applies a
 * dubbing-plus-genre filter and checks which titles stay and which go.
 */
package com.example

import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsServerNotificationsAndMoviesPageAndFilterOnTheStandIn() {
        compose.waitUntil(10_000) {
            // The notifications are counted on Robolectric's shadow of NotificationManager, and
            // the condition is polled until exactly three are posted or 10 s pass.
            shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).allNotifications.size == 3
        }

        compose.onNodeWithText("فیلم‌ها").performClick()
        compose.waitUntilAtLeastOneExists(hasText("سایه‌های شهر"), 10_000)

        // Scrolling to the end of the first page brings the second.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        // The scroll to index 10 is repeated inside the wait because that row can only be reached
        // once the next page has been appended, so a single scroll could run too early.
        compose.waitUntil(10_000) {
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(10)
            compose.onAllNodes(hasText("پدرخوانده‌ها")).fetchSemanticsNodes().isNotEmpty()
        }

        compose.onNodeWithContentDescription("فیلترها").performClick()
        compose.waitUntilAtLeastOneExists(hasText("اکشن"), 10_000)
        compose.onNodeWithText("🎙️ دوبله فارسی").performClick()
        compose.onNodeWithText("اکشن").performClick()
        compose.onNodeWithText("اعمال فیلتر").performScrollTo().performClick()

        // The test waits for a title that the filter must show before it checks for the title that
        // must vanish, so absence is judged only after the filtered list has loaded.
        compose.waitUntilAtLeastOneExists(hasText("گنج دریا"), 10_000)
        compose.onNodeWithText("سایه‌های شهر").assertExists()
        compose.onNodeWithText("مسافر زمان").assertExists()
        compose.waitUntilDoesNotExist(hasText("آخرین قطار"), 5_000)
        compose.onNodeWithText("دوبله").assertExists()
    }
}
