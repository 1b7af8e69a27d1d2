/*
 * Launches MainActivity against StandIn.server with a chosen app_info version or forced-update
 * flag, waits for the update dialog and checks its title and what its positive button does.
 */
package com.example.util

import android.app.AlertDialog
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppRule
import com.example.MainActivity
import com.example.StandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The update check that the app makes as it starts (installed version 3.4.9). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @get:Rule
    val app = AppRule()

    @After
    fun tearDown() {
        // StandIn.server is shared across tests, so the values a test sets are put back to the
        // installed version and to no forced update.
        StandIn.server.appVersion = "3.4.9"
        StandIn.server.updateRequired = false
    }

    private fun startAndAwaitDialog(): AlertDialog {
        ActivityScenario.launch(MainActivity::class.java)
        val end = System.currentTimeMillis() + 10_000
        // The dialog appears only after a network answer, so the main looper is advanced in steps
        // until Robolectric records one, for up to 10 seconds.
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            assertTrue("no update dialog", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun aNewerVersionWithFewerPartsIsOffered() {
        // 4.0 has two parts against the installed 3.4.9's three, and its first part, 4, already
        // exceeds 3.
        StandIn.server.appVersion = "4.0"
        val dialog = startAndAwaitDialog()
        assertEquals("نسخه جدید موجود است", shadowOf(dialog).title)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aForcedUpdateOpensTheDownloadAndStillBlocksTheApp() {
        StandIn.server.updateRequired = true
        startAndAwaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        // The activity opened by the button must carry the android download link that app_info
        // reports.
        assertEquals(StandIn.server.baseUrl.resolve("files/app/app.apk").toString(), opened.dataString)
        val shown = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("آپدیت اجباری", shadowOf(shown).title)
        assertTrue(shown.isShowing)
    }
}
