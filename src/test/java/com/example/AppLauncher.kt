package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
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
 * what to tap after it, separated by '|': a text or content description, or BACK. WorkManager starts
 * as the manifest starts it on a device, with the network present, so a tapped download runs.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule(order = 0)
    val app = AppRule { AppInitializer.getInstance(it).initializeComponent(WorkManagerInitializer::class.java) }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        println("API stand-in: ${StandIn.server.baseUrl}")
        val tab = Tab.valueOf(System.getProperty("tab", "Movies"))
        compose.onNodeWithText(tab.label).performClick()
        compose.waitUntil(15_000) { texts().size > Tab.entries.size + 3 }
        settle()
        System.getProperty("taps", "").split("|").filter { it.isNotBlank() }.forEach { tap ->
            println("Tap: $tap")
            if (tap == "BACK") {
                compose.activity.onBackPressedDispatcher.onBackPressed()
            } else {
                val target = hasText(tap) or hasContentDescription(tap)
                compose.waitUntilAtLeastOneExists(target, 15_000)
                compose.onAllNodes(target).onFirst().performClick()
            }
            settle()
        }
        println("Screen texts (${tab.name}):")
        texts().forEach { println("  $it") }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot-${tab.name.lowercase()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /** Lets the app run (main looper and real time) until the screen's texts stay the same for 2 s, at most 20 s. */
    private fun settle() {
        var last = texts()
        var stableSince = System.currentTimeMillis()
        val end = stableSince + 20_000
        while (System.currentTimeMillis() - stableSince < 2_000 && System.currentTimeMillis() < end) {
            announceNetwork()
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            texts().let { if (it != last) { last = it; stableSince = System.currentTimeMillis() } }
        }
    }

    private val announced = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /**
     * The device's part that Robolectric leaves out: each registration of a network callback by the
     * app (WorkManager's network constraint, again for each new download) hears of a connected,
     * unblocked network.
     */
    private fun announceNetwork() {
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork ?: return
        val capabilities = NetworkCapabilities.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        announced.retainAll(shadowOf(connectivity).networkCallbacks)
        shadowOf(connectivity).networkCallbacks.filter(announced::add).forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
            it.onBlockedStatusChanged(network, false)
        }
    }

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return out
    }
}
