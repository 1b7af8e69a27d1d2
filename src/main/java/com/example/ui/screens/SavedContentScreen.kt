/*
 * Shows one scrolling screen with three sections, each fed by its own view model flow: favourites,
 * continue watching and downloads. Every section emits a heading, then an empty-state item if its
 * list is empty, then one SavedRow per entry. SavedRow takes a title, an optional subtitle, a tap
 * action and a trailing slot for action buttons. Row taps either navigate by id or build a
 * PlaybackRequest for onPlay. Delete buttons call the view model's remove methods, and stopping a
 * download cancels WorkManager work tagged with the download's id. Download status codes come from
 * DownloadWorker's constants.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.work.WorkManager
import com.example.ui.components.EmptyState

import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.SavedContentViewModel
import com.example.util.DownloadWorker

/**
 * The full-width Box lets the text centre across the whole bar instead of hugging the start edge.
 */
val archiveTitle: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(text = "آرشیو من", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * Uses DarkBackground as the container colour so the bar blends with the screen behind it.
 */
@OptIn(ExperimentalMaterial3Api::class)
val savedContentTopAppBar: @Composable () -> Unit = {
    TopAppBar(
        title = archiveTitle,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
    )
}

/**
 * Alpha 0.6 keeps this icon dimmer than plain TextSecondary.
 */
val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = TextSecondary.copy(alpha = 0.6f))
}

/**
 * Only shown for downloads whose status is STATUS_RUNNING.
 */
val stopIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Stop, contentDescription = "Stop", tint = NeonPink)
}

/**
 * Used only in the downloads section, which sets it apart from the dimmed grey delete icon used in
 * the other sections.
 */
val redDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = Color.Red.copy(alpha = 0.6f))
}

/**
 * Any status other than the four constants, including one added later, falls through to the last
 * label; a new status code needs its own branch here.
 */
private fun statusText(status: Int) = when (status) {
    DownloadWorker.STATUS_QUEUED -> "در صف"
    DownloadWorker.STATUS_RUNNING -> "در حال دانلود"
    DownloadWorker.STATUS_COMPLETED -> "کامل شد"
    DownloadWorker.STATUS_FAILED -> "ناموفق"
    else -> "متوقف شد"
}

/**
 * Favourites, continue watching and downloads. A favourite opens its detail; continue watching
 * and finished downloads play; a running download can be stopped.
 */
@Composable
fun SavedContentScreen(
    viewModel: SavedContentViewModel,
    onNavigateToDetail: (String) -> Unit,
    onPlay: (PlaybackRequest) -> Unit,
    modifier: Modifier = Modifier
) {
    // The three flows are collected independently, and a change in any one of them recomposes the
    // whole list.
    val favorites by viewModel.favorites.collectAsState()
    val continueWatching by viewModel.continueWatching.collectAsState()
    val downloads by viewModel.downloads.collectAsState()
    // Captured during composition for use in the stop button's click handler, which runs outside
    // composition.
    val context = LocalContext.current

    // The top bar slot takes the shared lambda directly.
    Scaffold(modifier = modifier, topBar = savedContentTopAppBar, containerColor = DarkBackground) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Headings are emitted even when their section is empty.
            item { SectionTitle("نشان‌شده‌ها") }
            // items on an empty list emits nothing, so this line is the only content under the
            // heading in that case.
            if (favorites.isEmpty()) item { EmptyState("هنوز چیزی نشان نشده است.") }
            // Keys are prefixed per section because LazyColumn needs keys that are unique across
            // the whole list; id "42" in favourites and in downloads becomes "f42" and "d42".
            items(favorites, key = { "f" + it.id }) { item ->
                SavedRow(item.title ?: "", item.year ?: "", onClick = { onNavigateToDetail(item.id) }) {
                    // Removal is by id; the row disappears once the favorites flow emits a list
                    // without it.
                    IconButton(onClick = { viewModel.removeFromFavorites(item.id) }) { deleteIcon() }
                }
            }
            item { SectionTitle("ادامه تماشا") }
            if (continueWatching.isEmpty()) item { EmptyState("موردی برای ادامه تماشا نیست.") }
            // Keyed by contentId, so two entries with the same contentId would produce a duplicate
            // key, which LazyColumn rejects.
            items(continueWatching, key = { "c" + it.contentId }) { item ->
                val detail = listOfNotNull(item.seasonTitle, item.episodeTitle).joinToString(" - ")
                // A watched entry shows a fixed label instead of its position and duration.
                val progress = if (item.isWatched) "دیده شده" else "${formatPosition(item.position)} از ${formatPosition(item.duration)}"
                // Empty parts are dropped before joining; with no season or episode title, detail
                // is "" and only the progress text remains, with no leading bullet. Taps do
                // nothing when videoUrl is null.
                SavedRow(item.title, listOf(detail, progress).filter { it.isNotEmpty() }.joinToString(" • "), onClick = {
                    item.videoUrl?.let { onPlay(PlaybackRequest(item.contentId, item.title, it, item.seriesId, item.seasonTitle, item.episodeTitle)) }
                }) {
                    // Removes by contentId, the same value used as this row's key.
                    IconButton(onClick = { viewModel.removeContinueWatching(item.contentId) }) { deleteIcon() }
                }
            }
            item { SectionTitle("دانلودها") }
            if (downloads.isEmpty()) item { EmptyState("دانلودی وجود ندارد.") }
            // Downloads are keyed by id, which is also the WorkManager tag used to cancel them.
            items(downloads, key = { "d" + it.id }) { row ->
                val running = row.status == DownloadWorker.STATUS_QUEUED || row.status == DownloadWorker.STATUS_RUNNING
                // Missing subtitle and size become empty strings so the filter below can drop them
                // together with empty speed or ETA text.
                val info = listOf(statusText(row.status), row.subtitle ?: "", row.sizeStr ?: "", row.speedText, row.etaText)
                // The Column stacks the row and its optional progress bar as one lazy item.
                Column {
                    // Only a completed download with a localUri plays, and it passes just content
                    // id, title and URI; taps on other rows do nothing.
                    SavedRow(row.title, info.filter { it.isNotEmpty() }.joinToString(" • "), onClick = {
                        if (row.status == DownloadWorker.STATUS_COMPLETED && row.localUri != null) {
                            onPlay(PlaybackRequest(row.contentId, row.title, row.localUri))
                        }
                    }) {
                        // Queued downloads get no stop button, only running ones.
                        if (row.status == DownloadWorker.STATUS_RUNNING) {
                            // Cancels every job tagged with this id; the button itself calls no
                            // view model method.
                            IconButton(onClick = { WorkManager.getInstance(context).cancelAllWorkByTag(row.id) }) { stopIcon() }
                        }
                        // The delete button is offered in every status, including running.
                        IconButton(onClick = { viewModel.removeDownload(row.id) }) { redDeleteIcon() }
                    }
                    // The bar shows for both queued and running rows; row.progress is passed as a
                    // lambda so it is read when the bar is drawn.
                    if (running) {
                        LinearProgressIndicator(
                            progress = { row.progress },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                            color = ElectricBlue
                        )
                    }
                }
            }
        }
    }
}

/**
 * The top padding adds to the list's 8dp spacing, setting headings further apart from the rows
 * above them.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, color = NeonPink, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/**
 * Shared by all three sections; actions is a slot, so each section supplies its own buttons.
 */
@Composable
private fun SavedRow(title: String, subtitle: String, onClick: () -> Unit, actions: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DarkSurface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width left over, pushing the action buttons to the end
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // An empty subtitle is omitted entirely, so the row shrinks to a single line.
            if (subtitle.isNotEmpty()) Text(subtitle, color = TextSecondary, fontSize = 11.sp)
        }
        // Actions are drawn after the text column, in the order the caller emits them.
        actions()
    }
}
