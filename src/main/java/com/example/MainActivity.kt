/*
 * Builds the app's shared objects once in the activity, then draws the whole interface right to
 * left: a bottom bar of tabs, with a stack of routes drawn over it whenever any are open.
 * AppContent keeps the selected tab and the route stack as Compose state. Screens push routes
 * through the open, openDetail and play callbacks, and the back callback or the system back
 * gesture pops the top one. When the stack empties, the tab scaffold returns with the tab it had.
 * After the interface is set, a coroutine runs the update check and then posts server
 * notifications not yet shown.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.api.RetrofitClient
import com.example.data.local.DataStoreManager
import com.example.data.local.room.AppDatabase
import com.example.data.repository.SevenMovieRepository
import com.example.ui.screens.AboutScreen
import com.example.ui.screens.DetailScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.MoviesScreen
import com.example.ui.screens.NotificationsScreen
import com.example.ui.screens.PlaybackRequest
import com.example.ui.screens.PlayerScreen
import com.example.ui.screens.SavedContentScreen
import com.example.ui.screens.SearchScreen
import com.example.ui.screens.SeriesScreen
import com.example.ui.screens.SettingsScreen
import com.example.util.BackupRestoreManager
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.ViewModelFactory
import com.example.util.NotificationHelper
import com.example.util.UpdateChecker
import kotlinx.coroutines.launch

/** The bottom bar's tabs. */
enum class Tab(val label: String, val icon: ImageVector) {
    /**
     * Tab.entries follows declaration order, so the order of these constants is the order of items
     * in the bottom bar.
     */
    Home("خانه", Icons.Default.Home),
    Movies("فیلم‌ها", Icons.Default.Movie),
    Series("سریال‌ها", Icons.Default.Tv),
    Search("جستجو", Icons.Default.Search),
    Saved("ذخیره‌ها", Icons.Default.Bookmark),
    Settings("تنظیمات", Icons.Default.Settings)
}

/** Pages that open over the tabs; back closes the top one. */
sealed interface Route {
    /**
     * The id is also part of the view model key in AppContent, so each content id gets its own
     * DetailViewModel rather than reusing one loaded for another title.
     */
    data class Detail(val id: String) : Route
    data class Player(val request: PlaybackRequest) : Route
    data object Notifications : Route
    data object About : Route
}

/**
 * The four fields are lateinit and are assigned only in onCreate, so nothing may read them before
 * onCreate has run.
 */
class MainActivity : ComponentActivity() {

    private lateinit var repository: SevenMovieRepository
    private lateinit var factory: ViewModelFactory
    private lateinit var backupManager: BackupRestoreManager
    private lateinit var dataStoreManager: DataStoreManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading RetrofitClient.apiService builds the shared service if it does not exist yet,
        // because that property is lazy.
        repository = SevenMovieRepository(RetrofitClient.apiService)
        dataStoreManager = DataStoreManager(applicationContext)
        // One factory is built from the repository, the preferences store and the single database
        // instance, and it is passed down so every screen's view model is built from the same
        // objects.
        factory = ViewModelFactory(repository, dataStoreManager, AppDatabase.getDatabase(applicationContext))
        backupManager = BackupRestoreManager(applicationContext, dataStoreManager)

        setContent {
            // Providing Rtl here lays out every composable below from right to left, including the
            // order of the bottom bar items and which side start padding falls on.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                MyApplicationTheme { AppContent(factory, backupManager, dataStoreManager) }
            }
        }

        // The coroutine is bound to the activity's lifecycle and is cancelled when the activity is
        // destroyed; the notification step runs only after checkForUpdate returns, since both run
        // in sequence in the same coroutine.
        lifecycleScope.launch {
            UpdateChecker(this@MainActivity).checkForUpdate()
            showNewServerNotifications()
        }
    }

    /** Shows each server notification once: the ids already shown are kept in preferences. */
    private suspend fun showNewServerNotifications() {
        // The ids already shown live in their own private preferences file, under the key ids.
        val prefs = getSharedPreferences("shown_notifications", MODE_PRIVATE)
        // The !! holds because a default set is passed; toMutableSet makes a separate copy to add
        // to, and that copy is what gets saved back.
        val shown = prefs.getStringSet("ids", emptySet())!!.toMutableSet()
        // Any exception from the request ends the method without showing or saving anything, and a
        // null list counts as no notifications.
        val notifications = try {
            repository.getNotifications().notifications ?: emptyList()
        } catch (e: Exception) {
            return
        }
        val helper = NotificationHelper(this)
        // Notifications without an id are skipped because they could not be remembered; ids are
        // compared as strings, so an id of 7 is stored and matched as "7".
        notifications.filter { it.id != null && it.id.toString() !in shown }.forEach {
            helper.showNotification(it)
            // Each id is recorded right after its notification is posted, so the saved set covers
            // everything shown in this pass.
            shown.add(it.id.toString())
        }
        // The set is saved once, after the loop, and apply writes it in the background; when
        // nothing new was shown, the same set is written back unchanged.
        prefs.edit().putStringSet("ids", shown).apply()
    }
}

/**
 * The tab and the route stack are held with remember, not rememberSaveable, so they last only as
 * long as this composition does.
 */
@Composable
fun AppContent(factory: ViewModelFactory, backupManager: BackupRestoreManager, dataStoreManager: DataStoreManager) {
    var tab by remember { mutableStateOf(Tab.Home) }
    // The last element of this list is the page on screen; because it is a state list, each add or
    // remove recomposes the when below.
    val routes = remember { mutableStateListOf<Route>() }
    val open: (Route) -> Unit = { routes.add(it) }
    val openDetail: (String) -> Unit = { open(Route.Detail(it)) }
    val play: (PlaybackRequest) -> Unit = { open(Route.Player(it)) }
    // removeAt on an empty list throws, so this runs only while at least one route is open:
    // BackHandler is enabled only then, and only the route screens receive back.
    val back: () -> Unit = { routes.removeAt(routes.lastIndex) }

    // While no route is open the handler is disabled, and the system back gesture falls through to
    // the activity's default handling.
    BackHandler(enabled = routes.isNotEmpty(), onBack = back)

    // Only the top route is composed, and the pages under it and the tab scaffold leave the
    // composition; with the stack [Detail("a"), Player(r)] only PlayerScreen is drawn, and back
    // returns to Detail("a").
    when (val route = routes.lastOrNull()) {
        null -> Scaffold(
            containerColor = DarkBackground,
            bottomBar = {
                NavigationBar(containerColor = DarkSurface) {
                    // Tapping an item only sets tab, which recomposes the when inside the content
                    // so that tab's screen replaces the previous one.
                    Tab.entries.forEach {
                        NavigationBarItem(
                            selected = tab == it,
                            onClick = { tab = it },
                            icon = { Icon(it.icon, contentDescription = null) },
                            label = { Text(it.label) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = NeonPink,
                                selectedTextColor = NeonPink,
                                unselectedIconColor = TextSecondary,
                                unselectedTextColor = TextSecondary,
                                indicatorColor = DarkBackground
                            )
                        )
                    }
                }
            }
        ) { padding ->
            val modifier = Modifier.padding(padding)
            // viewModel without a key is scoped to the activity and keyed by class, so leaving a
            // tab and coming back reuses the same view model and whatever it already loaded.
            when (tab) {
                Tab.Home -> HomeScreen(viewModel(factory = factory), openDetail, modifier)
                Tab.Movies -> MoviesScreen(viewModel(factory = factory), openDetail, modifier)
                Tab.Series -> SeriesScreen(viewModel(factory = factory), openDetail, modifier)
                Tab.Search -> SearchScreen(viewModel(factory = factory), openDetail, modifier)
                Tab.Saved -> SavedContentScreen(viewModel(factory = factory), openDetail, play, modifier)
                // Settings receives two callbacks that push the Notifications and About routes
                // over the tabs.
                Tab.Settings -> SettingsScreen(viewModel(factory = factory), backupManager, { open(Route.Notifications) }, { open(Route.About) }, modifier)
            }
        }
        is Route.Detail -> DetailScreen(viewModel(key = "detail-${route.id}", factory = factory), route.id, back, play)
        is Route.Player -> PlayerScreen(route.request, dataStoreManager, back)
        // Notifications and About are objects, so these branches match them by equality, not by
        // type check.
        Route.Notifications -> NotificationsScreen(viewModel(factory = factory), back)
        Route.About -> AboutScreen(viewModel(factory = factory), back)
    }
}
