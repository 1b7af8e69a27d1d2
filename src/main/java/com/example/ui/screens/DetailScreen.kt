/*
 * Shows one title's details and links from DetailViewModel and turns each link into a playback
 * request or a download. Opening the screen, or a change of contentId, starts loadContentDetail;
 * the screen then collects the detail state, the favorite flag, the resume position and the
 * continue-watching list. Movie links play under the content id itself, while each series episode
 * gets its own request id built from the content id, season title and episode name, and watched
 * marks are matched on that id. Favorite and share actions appear only after the detail has
 * loaded.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.ContinueWatchingItem
import com.example.data.model.ContentItem
import com.example.data.model.DownloadLinkItem
import com.example.ui.components.AdBanner
import com.example.ui.components.ErrorState
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.ElectricBlue
import com.example.ui.theme.GoldIMDb
import com.example.ui.theme.NeonGreen
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.viewmodel.DetailUiState
import com.example.ui.viewmodel.DetailViewModel
import com.example.util.AdHelper
import com.example.util.Downloader
import com.example.util.ShareUtil

/** Minutes and seconds of a position in milliseconds, e.g. 754000 -> "12:34". */
fun formatPosition(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    viewModel: DetailViewModel,
    contentId: String,
    onBack: () -> Unit,
    onPlay: (PlaybackRequest) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on contentId, the load runs on first composition and again whenever the id changes,
    // but not on every recomposition.
    LaunchedEffect(contentId) { viewModel.loadContentDetail(contentId) }
    val uiState by viewModel.uiState.collectAsState()
    val isFavorite by viewModel.isFavorite.collectAsState()
    val resumePosition by viewModel.resumePosition.collectAsState()
    // continueWatchingFlow is collected as a plain Flow, so an initial empty list is supplied, and
    // no episode shows as watched until the first emission.
    val watching by viewModel.continueWatchingFlow.collectAsState(initial = emptyList())
    val context = LocalContext.current
    // A stable local copy lets the smart casts to Success work in both the top bar and the body.
    val state = uiState

    Scaffold(
        modifier = modifier,
        containerColor = DarkBackground,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = NeonPink)
                    }
                },
                actions = {
                    if (state is DetailUiState.Success) {
                        val item = state.detailItem
                        // The favorite is stored as a ContentItem rebuilt from the detail's
                        // fields, passed in the constructor's positional order.
                        IconButton(onClick = {
                            viewModel.toggleFavorite(
                                ContentItem(item.id, item.title, item.image, item.imdb, item.year, item.genre, item.country, item.desc, item.dubbed)
                            )
                        }) {
                            Icon(
                                if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                contentDescription = if (isFavorite) "حذف از نشان‌شده‌ها" else "افزودن به نشان‌شده‌ها",
                                tint = NeonPink
                            )
                        }
                        // A missing title is shared as an empty string, and the id is passed as it
                        // stands.
                        IconButton(onClick = { ShareUtil.shareContent(context, item.id, item.title ?: "") }) {
                            Icon(Icons.Default.Share, contentDescription = "اشتراک‌گذاری", tint = ElectricBlue)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkBackground)
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            when (state) {
                DetailUiState.Loading -> CircularProgressIndicator(color = NeonPink)
                is DetailUiState.Error -> ErrorState(message = state.message, onRetry = { viewModel.loadContentDetail(contentId) })
                is DetailUiState.Success -> {
                    val item = state.detailItem
                    val title = item.title ?: ""
                    // Each tap builds a new Downloader; a link with no URL passes an empty string,
                    // and the file name is the title together with the name given.
                    val download = { name: String, link: DownloadLinkItem ->
                        Downloader(context).downloadFile(item.id, title, name, link.link ?: "", link.video_size)
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        item {
                            Text(title, color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                Text(item.year ?: "", color = TextSecondary, fontSize = 13.sp)
                                Text("IMDb ${item.imdb ?: "-"}", color = GoldIMDb, fontSize = 13.sp)
                                // Only the values T and yes count as dubbed; any other value,
                                // including null, shows the subtitled label.
                                Text(if (item.dubbed == "T" || item.dubbed == "yes") "دوبله فارسی" else "زیرنویس فارسی", color = ElectricBlue, fontSize = 13.sp)
                            }
                            Text("ژانر: ${item.genre ?: "-"}", color = TextSecondary, fontSize = 13.sp)
                            Text("کشور: ${item.country ?: "-"}", color = TextSecondary, fontSize = 13.sp)
                        }
                        // An ad row is added only when AdHelper finds an ad for the detail slot
                        // among the ads that came with the detail.
                        AdHelper().getAdsForSlot(state.ads, AdHelper.SLOT_DETAIL)?.let { ad -> item { AdBanner(ad) } }
                        item { Text(item.desc ?: "", color = TextPrimary, fontSize = 14.sp, lineHeight = 22.sp) }
                        // The line appears only for a positive position; 65000 ms reads 1:05, and
                        // zero hides it.
                        if (resumePosition > 0) {
                            item { Text("ادامه تماشا از ${formatPosition(resumePosition)}", color = NeonGreen, fontSize = 13.sp) }
                        }
                        item { Text("لینک‌های دانلود", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                        val data = state.parsedDownloadData
                        if (!data.isSeries) {
                            // Movie links use the content id itself as the request id and always
                            // pass watched as false.
                            items(data.movieLinks.orEmpty()) { link ->
                                LinkRow(link, watched = false,
                                    onPlay = { onPlay(PlaybackRequest(item.id, title, link.link ?: "")) },
                                    onDownload = { download(link.name ?: "", link) })
                            }
                        } else {
                            // Each season adds its title row and then its episode rows; a season
                            // with null links still gets its title row, and null seasons add
                            // nothing.
                            data.seriesSeasons.orEmpty().forEach { season ->
                                val seasonTitle = season.session_title ?: ""
                                item { Text(seasonTitle, color = NeonPink, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                                items(season.links.orEmpty()) { link ->
                                    val episode = link.name ?: ""
                                    // The request id joins content id, season title and episode
                                    // name with underscores, so id 42, season S1 and episode E3
                                    // give 42_S1_E3; the last three arguments pass the parts
                                    // separately as well.
                                    val request = PlaybackRequest("${item.id}_${seasonTitle}_$episode", "$title - $episode", link.link ?: "", item.id, seasonTitle, episode)
                                    // The watched mark comes from matching this combined id
                                    // against the continue-watching list.
                                    LinkRow(link, watched = isWatched(watching, request),
                                        onPlay = { onPlay(request) },
                                        onDownload = { download("$seasonTitle - $episode", link) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * True when any continue-watching entry has the request's combined id and its watched flag set; an
 * empty list gives false.
 */
private fun isWatched(watching: List<ContinueWatchingItem>, request: PlaybackRequest) =
    watching.any { it.contentId == request.contentId && it.isWatched }

/** One link: its name and size, with play and download; a watched episode is marked. */
@Composable
private fun LinkRow(link: DownloadLinkItem, watched: Boolean, onPlay: () -> Unit, onDownload: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(DarkSurface, RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the two buttons leave.
        Column(modifier = Modifier.weight(1f)) {
            Text(link.name ?: "", color = TextPrimary, fontSize = 14.sp)
            // Size and subtitle are joined with a bullet and nulls are skipped, so when both are
            // null the line is empty.
            Text(listOfNotNull(link.video_size, link.subtitle).joinToString(" • "), color = TextSecondary, fontSize = 11.sp)
            if (watched) Text("✓ دیده شده", color = NeonGreen, fontSize = 11.sp)
        }
        // The play and download buttons only call the callbacks the row was given; the row itself
        // neither plays nor downloads anything.
        IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = "پخش ${link.name}", tint = NeonGreen) }
        IconButton(onClick = onDownload) { Icon(Icons.Default.Download, contentDescription = "دانلود ${link.name}", tint = ElectricBlue) }
    }
}
