/*
 * Tests the player screen against FakePlayer, whose duration, tracks and position are set by the
 * test, so playback-progress saving and track choice can be checked directly. play() shows
 * PlayerScreen for a fixed PlaybackRequest and waits until the screen has given the player a media
 * item. leaveToSaved() replaces that content with SavedContentScreen, which disposes the player
 * screen and lists what was stored. The first test shares one DataStoreManager across two plays,
 * so the second play starts from the position the first one left.
 */
package com.example

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import com.example.data.local.DataStoreManager
import com.example.data.local.room.AppDatabase
import com.example.ui.screens.PlaybackRequest
import com.example.ui.screens.PlayerScreen
import com.example.ui.screens.SavedContentScreen
import com.example.ui.screens.trackOptions
import com.example.ui.viewmodel.SavedContentViewModel
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Stands in for ExoPlayer, which has no video decoder under Robolectric: a media3 SimpleBasePlayer
 * whose item has a fixed duration and the given tracks, and whose position the test moves.
 */
class FakePlayer(private val durationMs: Long, private val tracks: Tracks = Tracks.EMPTY) : SimpleBasePlayer(Looper.getMainLooper()) {
    /**
     * Set only by handleSetMediaItems; while it is empty getState reports STATE_IDLE, and
     * startPositionMs reports -1.
     */
    private var items = emptyList<MediaItem>()
    /**
     * Position in ms that is handed to the state builder, written by handleSetMediaItems and
     * moveTo.
     */
    private var positionMs = 0L
    private var playing = false
    private var parameters = TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT
    /**
     * Returns -1 until a media item is set, which play() uses as its ready signal; right after
     * play() it holds the start position the screen asked for.
     */
    val startPositionMs get() = if (items.isEmpty()) -1L else positionMs
    /**
     * Exposes the last parameters passed to handleSetTrackSelectionParameters, which lets the
     * track test read the override that a tap created.
     */
    val selectionParameters get() = parameters

    fun moveTo(ms: Long) {
        positionMs = ms
        // invalidateState makes SimpleBasePlayer fetch getState again and notify listeners, so the
        // screen sees the new position. Callers run this on the UI thread because the player lives
        // on the main looper.
        invalidateState()
    }

    /**
     * The state is rebuilt on each invalidation: all commands are available, and each item gets
     * durationMs in microseconds (100_000 ms becomes 100_000_000 µs) plus the same tracks.
     */
    override fun getState(): State = State.Builder()
        .setAvailableCommands(Player.Commands.Builder().addAllCommands().build())
        .setPlayWhenReady(playing, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        .setPlaybackState(if (items.isEmpty()) Player.STATE_IDLE else Player.STATE_READY)
        .setPlaylist(items.mapIndexed { i, item ->
            MediaItemData.Builder(i).setMediaItem(item).setDurationUs(durationMs * 1000).setTracks(tracks).build()
        })
        .setContentPositionMs(positionMs)
        .setTrackSelectionParameters(parameters)
        .build()

    /**
     * Keeps the items and the start position that the screen passes; startIndex is not stored.
     */
    override fun handleSetMediaItems(mediaItems: MutableList<MediaItem>, startIndex: Int, startPositionMs: Long): ListenableFuture<*> {
        items = mediaItems
        positionMs = startPositionMs
        return Futures.immediateVoidFuture()
    }

    /**
     * Every handler returns an already completed future, so SimpleBasePlayer applies each change
     * at once.
     */
    override fun handlePrepare(): ListenableFuture<*> = Futures.immediateVoidFuture()

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        playing = playWhenReady
        return Futures.immediateVoidFuture()
    }

    override fun handleSetTrackSelectionParameters(trackSelectionParameters: TrackSelectionParameters): ListenableFuture<*> {
        parameters = trackSelectionParameters
        return Futures.immediateVoidFuture()
    }

    override fun handleSetVideoOutput(videoOutput: Any): ListenableFuture<*> = Futures.immediateVoidFuture()

    override fun handleClearVideoOutput(videoOutput: Any?): ListenableFuture<*> = Futures.immediateVoidFuture()

    override fun handleRelease(): ListenableFuture<*> = Futures.immediateVoidFuture()
}

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PlayerTest {
    @get:Rule(order = 0)
    val app = AppRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Written as a getter, so the URL is resolved against StandIn.server's base URL on each use.
     * The id "108" is the key that getPlaybackItem("108") later reads.
     */
    private val request get() = PlaybackRequest("108", "مسافر زمان", StandIn.server.baseUrl.resolve("files/108/0.mp4").toString())

    private fun play(player: FakePlayer, store: DataStoreManager) {
        // setContent must run on the UI thread, and it replaces whatever the activity was showing.
        compose.activity.runOnUiThread { compose.activity.setContent { PlayerScreen(request, store, onBack = {}, player = player) } }
        // The player is set up on the main looper once the saved position is read.
        compose.waitUntil(5_000) {
            // Idling the paused main looper lets the work the screen posted there run, including
            // the setup that sets the media item.
            shadowOf(Looper.getMainLooper()).idle()
            player.startPositionMs >= 0
        }
    }

    private fun leaveToSaved(store: DataStoreManager) {
        // Built with the same store that the player wrote to, so the list shows the position saved
        // when the player screen left.
        val viewModel = SavedContentViewModel(store, AppDatabase.getDatabase(compose.activity))
        compose.activity.runOnUiThread { compose.activity.setContent { SavedContentScreen(viewModel, {}, {}) } }
    }

    @Test
    fun leavingStoresThePositionForSavedAndPastNinetyPercentIsWatched() {
        val store = DataStoreManager(compose.activity.applicationContext)
        val first = FakePlayer(durationMs = 100_000)
        play(first, store)
        // Nothing is stored yet, so the first play starts at 0. Moving to 30 s of a 100 s item and
        // leaving then shows 0:30 of 1:40.
        assertEquals(0L, first.startPositionMs)
        compose.runOnUiThread { first.moveTo(30_000) }
        leaveToSaved(store)
        compose.waitUntilAtLeastOneExists(hasText("0:30 از 1:40"), 5_000)
        compose.onNodeWithText("مسافر زمان").assertExists()

        val second = FakePlayer(durationMs = 100_000)
        play(second, store)
        // The fake plays on from 30 s with the clock until it is left, so the stored position is a little later.
        assertTrue(second.startPositionMs in 30_000L..31_000L)
        // 95_000 of 100_000 ms is 95 %, which is past the 90 % mark, so leaving marks the item
        // watched both on screen and in the stored item.
        compose.runOnUiThread { second.moveTo(95_000) }
        leaveToSaved(store)
        compose.waitUntilAtLeastOneExists(hasText("دیده شده"), 5_000)
        assertTrue(runBlocking { store.getPlaybackItem("108")!!.isWatched })
    }

    @Test
    fun audioAndSubtitleTracksAreListedAndChosen() {
        // The Tracks.Group flags are adaptive=false, then one support code and one selection flag
        // per format, in format order.
        fun group(type: Int, supported: IntArray, selected: BooleanArray, vararg formats: Format) =
            Tracks.Group(TrackGroup(*formats), false, supported, selected)
        // The three audio formats are: handled and selected, handled and unselected, and an AC-4
        // format marked FORMAT_UNSUPPORTED_TYPE.
        val audio = group(
            C.TRACK_TYPE_AUDIO, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_HANDLED, C.FORMAT_UNSUPPORTED_TYPE), booleanArrayOf(true, false, false),
            Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("fa").setLabel("فارسی").build(),
            Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("en").build(),
            Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AC4).setLanguage("de").build()
        )
        val text = group(
            C.TRACK_TYPE_TEXT, intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(false),
            Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("fa").setLabel("زیرنویس فارسی").build()
        )
        val tracks = Tracks(listOf(audio, text))
        val options = trackOptions(tracks, C.TRACK_TYPE_AUDIO)
        // Only the two handled audio formats are expected. The label falls back to the language
        // code when a format has no label ("en"), and isSelected mirrors the selection flags.
        assertEquals(listOf("فارسی", "en"), options.map { it.label })
        assertEquals(listOf(true, false), options.map { it.isSelected })
        // groupIndex is the group's position in Tracks, so the text group, which comes second, is
        // 1.
        assertEquals(listOf(1), trackOptions(tracks, C.TRACK_TYPE_TEXT).map { it.groupIndex })

        val player = FakePlayer(durationMs = 100_000, tracks = tracks)
        play(player, DataStoreManager(compose.activity.applicationContext))
        compose.waitUntilAtLeastOneExists(hasText("زیرنویس فارسی"), 5_000)
        // Tapping the "en" option must leave exactly one override, and its single chosen track
        // index must point at the English format in its group.
        compose.onNodeWithText("en").performClick()
        val override = player.selectionParameters.overrides.values.single()
        assertEquals("en", override.mediaTrackGroup.getFormat(override.trackIndices.single()).language)
    }
}
