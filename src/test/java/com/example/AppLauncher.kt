package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the host would, against the API stand-in: not a test (surefire leaves it out);
 * README's start command runs it. Prints the texts of each tab and writes screenshots to target/.
 * -Dtab=Movies (or Home, Series, Search, Saved, Settings) names the first tab to show; -Dtaps lists
 * what to tap after it, separated by '|': a text or content description, or BACK.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        println("API stand-in: ${StandIn.server.baseUrl}")
        val tab = Tab.valueOf(System.getProperty("tab", "Movies"))
        compose.onNodeWithText(tab.label).performClick()
        compose.waitUntil(15_000) { texts().size > Tab.entries.size + 3 }
        System.getProperty("taps", "").split("|").filter { it.isNotBlank() }.forEach { tap ->
            println("Tap: $tap")
            if (tap == "BACK") {
                compose.activity.onBackPressedDispatcher.onBackPressed()
            } else {
                val target = hasText(tap) or hasContentDescription(tap)
                compose.waitUntilAtLeastOneExists(target, 15_000)
                compose.onAllNodes(target).onFirst().performClick()
            }
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        compose.waitForIdle()
        println("Screen texts (${tab.name}):")
        texts().forEach { println("  $it") }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot-${tab.name.lowercase()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }
}
