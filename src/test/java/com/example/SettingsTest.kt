/*
 * Checks the settings screen's update check, its backup export and import, and the error shown for
 * a blank import. Here await matches text as a substring for up to 10 s. openSettings opens the
 * tab and waits for the update-check row before any further step. One test raises
 * StandIn.server.appVersion and restores it in finally, because that server is shared by every
 * test in the JVM.
 */
package com.example

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.content
import com.example.data.local.DataStoreManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    private fun openSettings() {
        compose.onNodeWithText("تنظیمات").performClick()
        await("بررسی نسخه جدید")
    }

    @Test
    fun updateCheckTellsUpToDateOrOffersTheNewerVersion() {
        openSettings()
        compose.onNodeWithText("بررسی نسخه جدید").performClick()
        // With the server reporting 3.4.9, the same as the app, the check reports that the app is
        // up to date.
        await("شما از آخرین نسخه برنامه (3.4.9) استفاده می‌کنید.")
        compose.onNodeWithText("تایید").performClick()

        // A server version above the app's 3.4.9 makes the check offer the update dialog. finally
        // restores 3.4.9 so later tests still see the app as current, even if a step here fails.
        StandIn.server.appVersion = "3.5.0"
        try {
            compose.onNodeWithText("بررسی نسخه جدید").performClick()
            await("دانلود و نصب")
            compose.onNodeWithText("به‌روزرسانی برنامه").assertExists()
            compose.onNodeWithText("انصراف").performClick()
            compose.waitUntilDoesNotExist(hasText("دانلود و نصب"), 5_000)
        } finally {
            StandIn.server.appVersion = "3.4.9"
        }
    }

    @Test
    fun exportThenClearThenImportBringsSeveralFavouritesBack() {
        val store = DataStoreManager(compose.activity.applicationContext)
        // Five favourites, ids 101 to 105, are written straight to the store before the UI opens.
        val ids = (101..105).map { it.toString() }
        runBlocking { ids.forEach { store.addFavorite(content(it)) } }
        openSettings()

        compose.onNodeWithText("خروجی گرفتن").performClick()
        // Waiting for the favorites key confirms that the export dialog has filled in its JSON
        // before it is copied.
        await("\"favorites\"")
        // Copying puts the JSON on the clipboard, and the paste step reads it back after the data
        // has been cleared.
        compose.onNodeWithText("کپی").performClick()
        compose.onNodeWithText("بستن").performClick()

        compose.onNodeWithText("پاکسازی تاریخچه و داده‌های محلی").performClick()
        compose.onNodeWithText("بله، پاک شود").performClick()
        await("تمامی داده‌های ذخیره شده پاکسازی شدند.")
        compose.onNodeWithText("متوجه شدم").performClick()
        // Clearing must empty the favourites in the store itself, not only on screen.
        assertEquals(0, runBlocking { store.favoritesFlow.first().size })

        compose.onNodeWithText("بازنشانی داده‌ها").performClick()
        compose.onNodeWithText("جای‌گذاری از کلیپ‌بورد (Paste)").performClick()
        compose.onNodeWithText("بازنشانی و بازگردانی").performClick()
        // The reported count of 5 matches the five ids, and the set comparison checks that none
        // were lost or changed.
        await("بازنشانی موفق: 5 مورد نشان‌شده")
        assertEquals(ids.toSet(), runBlocking { store.favoritesFlow.first().map { it.id }.toSet() })
    }

    @Test
    fun aBlankImportShowsItsError() {
        openSettings()
        compose.onNodeWithText("بازنشانی داده‌ها").performClick()
        // Restoring with nothing pasted must raise the error dialog instead of importing.
        compose.onNodeWithText("بازنشانی و بازگردانی").performClick()
        await("لطفاً متن یا فایل JSON پشتیبان را وارد کنید.")
        compose.onNodeWithText("خطا").assertExists()
        compose.onNodeWithText("تایید").performClick()
        compose.waitUntilDoesNotExist(hasText("خطا"), 5_000)
    }
}
