/*
 * Plays one PlaybackRequest in a Media3 player and keeps its resume point. A launched effect reads
 * the saved position and starts the media there; a disposable effect attaches a listener that
 * saves the position on pause or end and mirrors the current Tracks into compose state, and on
 * leaving saves once more and releases the player. trackOptions turns that Tracks state into chip
 * options, and TrackChoice writes a chosen chip back as a track selection override, after which
 * the player reports new Tracks that mark the chip selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.data.local.ContinueWatchingItem
import com.example.data.local.DataStoreManager
import com.example.ui.components.FilterChipCustom
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.NeonPink
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The tracks of one type (C.TRACK_TYPE_AUDIO or C.TRACK_TYPE_TEXT) that the player can play. */
fun trackOptions(tracks: Tracks, type: Int): List<PlayerTrackOption> =
    tracks.groups.withIndex().filter { it.value.type == type }.flatMap { (groupIndex, group) ->
        (0 until group.length).filter { group.isTrackSupported(it) }.map { trackIndex ->
            val format = group.getTrackFormat(trackIndex)
            // groupIndex counts all groups before the type filter, so the fallback label of the
            // first track in an audio group placed after one video group is 2-1; a format label
            // wins over its language code.
            PlayerTrackOption(
                groupIndex = groupIndex,
                group = group,
                trackIndex = trackIndex,
                label = format.label ?: format.language ?: "${groupIndex + 1}-${trackIndex + 1}",
                language = format.language,
                isSelected = group.isTrackSelected(trackIndex)
            )
        }
    }

/**
 * Plays a link or a downloaded file from its saved position. When paused, ended or left, the
 * position is saved as a ContinueWatchingItem. The player's audio and subtitle tracks can be
 * chosen below the video.
 */
@Composable
fun PlayerScreen(
    request: PlaybackRequest,
    dataStoreManager: DataStoreManager,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    player: Player = rememberExoPlayer()
) {
    // Starts empty, so neither chip row shows until the listener reports the loaded media's
    // tracks.
    var tracks by remember { mutableStateOf(Tracks.EMPTY) }

    // Reads the live player at once and hands only the write to a background coroutine, so it has
    // to run before the player is released.
    fun savePosition() {
        // Duration is C.TIME_UNSET while unknown, for example before the media is prepared, and is
        // stored as 0 then.
        val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        val item = ContinueWatchingItem(
            contentId = request.contentId,
            title = request.title,
            position = player.currentPosition,
            duration = duration,
            videoUrl = request.videoUrl,
            seriesId = request.seriesId,
            seasonTitle = request.seasonTitle,
            episodeTitle = request.episodeTitle
        )
        // Not tied to the screen, so the save outlives leaving it.
        CoroutineScope(Dispatchers.IO).launch { dataStoreManager.savePlaybackPosition(item) }
    }

    // Keyed on request, so a different request cancels this block and loads the new link into the
    // same player.
    LaunchedEffect(request) {
        val start = dataStoreManager.getPlaybackPosition(request.contentId)
        // The player takes calls on the main thread only.
        withContext(Dispatchers.Main) {
            // The second argument is the saved start position in milliseconds, so playback resumes
            // there instead of at zero.
            player.setMediaItem(MediaItem.fromUri(request.videoUrl), start)
            player.prepare()
            player.playWhenReady = true
        }
    }
    // Keyed on the remembered player, so the listener is added once and removed only when the
    // screen leaves or a different player is passed.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // The reason is not checked, so any cause that clears playWhenReady, such as a
                // user pause, saves the position.
                if (!playWhenReady) savePosition()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) savePosition()
            }

            override fun onTracksChanged(newTracks: Tracks) {
                // Writing the state recomposes the screen and rebuilds both chip rows with fresh
                // selection flags.
                tracks = newTracks
            }
        }
        player.addListener(listener)
        // The listener goes first so no callback reaches savePosition or tracks during teardown;
        // the last save reads the position before release, and a player passed in by the caller is
        // released too, so it cannot be reused.
        onDispose {
            player.removeListener(listener)
            savePosition()
            player.release()
        }
    }

    Column(modifier = modifier.fillMaxSize().background(DarkBackground).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = NeonPink)
            }
            Text(request.title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // The factory runs once, so the view stays bound to the player given on first composition.
        AndroidView(
            factory = { PlayerView(it).apply { this.player = player } },
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)
        )
        TrackChoice("صدا", trackOptions(tracks, C.TRACK_TYPE_AUDIO), player)
        TrackChoice("زیرنویس", trackOptions(tracks, C.TRACK_TYPE_TEXT), player)
    }
}

/**
 * Remembered without keys, so one ExoPlayer is built each time the screen enters composition and
 * is kept across recompositions.
 */
@Composable
private fun rememberExoPlayer(): Player {
    val context = LocalContext.current
    return remember { ExoPlayer.Builder(context).build() }
}

/** One row of track chips; choosing one makes the player use that track. */
@Composable
private fun TrackChoice(title: String, options: List<PlayerTrackOption>, player: Player) {
    // An empty list draws nothing, so media without, say, subtitle tracks shows no subtitle
    // header.
    if (options.isEmpty()) return
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // setOverrideForType replaces any earlier override for the same track type, so
            // choosing a second audio chip drops the first choice rather than adding to it.
            items(options) { option ->
                FilterChipCustom(
                    text = option.label,
                    selected = option.isSelected,
                    onClick = {
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                            .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.trackIndex))
                            .build()
                    }
                )
            }
        }
    }
}
