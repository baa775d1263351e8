/*
 * Adapts a JW Player instance, reached through an RNJWPlayerView, to the AxleVideoPlayer
 * interface. Construction registers this object as the listener for every event type in
 * jwAxleVideoPlayerJWSupportedEvents. Each JW callback is then turned into an
 * AxleVideoPlayerEventManifest value and emitted on the event registry, which subscribers reach
 * through the delegated EventRegistry interface. Commands and queries go the other way: play,
 * pause and stop run a block on the player, while position and state are read through
 * withPlayerIfActiveAsync and returned as Deferred values. destroy removes the same listener set
 * that init adds, and JW times in seconds are turned into Durations by scaling to milliseconds and
 * truncating.
 */
package com.amazon.wellness.playback.axlevideoplayer

import com.jwplayer.pub.api.events.EventType
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.BeforeComplete
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.BeforePlay
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Buffer
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.CaptionsChanged
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.CaptionsList
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Complete
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.ControlBarVisibility
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Error
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.FirstFrame
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.FullscreenEnter
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.FullscreenExit
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Idle
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Pause
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Play
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.PlaylistComplete
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.PlaylistItem
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Ready
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Seek
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Seeked
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.SetupError
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Time
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayerEventManifest.Warning
import com.amazon.wellness.playback.rnjwplayer.RNJWPlayerView
import com.amazon.wellness.playback.utils.EventRegistry
import com.amazon.wellness.playback.utils.EventRegistryImpl
import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.events.BeforeCompleteEvent
import com.jwplayer.pub.api.events.BeforePlayEvent
import com.jwplayer.pub.api.events.BufferEvent
import com.jwplayer.pub.api.events.CaptionsChangedEvent
import com.jwplayer.pub.api.events.CaptionsListEvent
import com.jwplayer.pub.api.events.CompleteEvent
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent
import com.jwplayer.pub.api.events.ErrorEvent
import com.jwplayer.pub.api.events.FirstFrameEvent
import com.jwplayer.pub.api.events.FullscreenEvent
import com.jwplayer.pub.api.events.IdleEvent
import com.jwplayer.pub.api.events.PauseEvent
import com.jwplayer.pub.api.events.PlayEvent
import com.jwplayer.pub.api.events.PlaylistCompleteEvent
import com.jwplayer.pub.api.events.PlaylistItemEvent
import com.jwplayer.pub.api.events.ReadyEvent
import com.jwplayer.pub.api.events.SeekEvent
import com.jwplayer.pub.api.events.SeekedEvent
import com.jwplayer.pub.api.events.SetupErrorEvent
import com.jwplayer.pub.api.events.TimeEvent
import com.jwplayer.pub.api.events.WarningEvent
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Event types this adapter subscribes to and later unsubscribes from; init and destroy spread this
 * same array, so registration and removal stay symmetric. Each entry pairs with one listener
 * interface in JWAxleVideoPlayerEventListener and one on* handler below, so adding an event needs
 * all three.
 */
val jwAxleVideoPlayerJWSupportedEvents = arrayOf(
    EventType.READY,
    EventType.FIRST_FRAME,
    EventType.SEEK,
    EventType.SEEKED,
    EventType.BUFFER,
    EventType.IDLE,
    EventType.TIME,
    EventType.PAUSE,
    EventType.PLAYLIST_ITEM,
    EventType.PLAY,
    EventType.COMPLETE,
    EventType.PLAYLIST_COMPLETE,
    EventType.BEFORE_PLAY,
    EventType.BEFORE_COMPLETE,
    EventType.CAPTIONS_CHANGED,
    EventType.CAPTIONS_LIST,
    EventType.CONTROLBAR_VISIBILITY,
    EventType.FULLSCREEN,
    EventType.SETUP_ERROR,
    EventType.ERROR,
    EventType.WARNING
)

/**
 * Holds a reference to the underlying [RNJWPlayerView] and forwards JW Player events
 * through the [AxleVideoPlayer] interface.
 *
 * Functions are implemented in a null safe manner using [RNJWPlayerView.launchWithAxleJWPlayerViewIfActiveView]
 * or [RNJWPlayerView.engageWithAxleJWPlayerView].
 */
class JWAxleVideoPlayer(
    internal val rnJWPlayerView: RNJWPlayerView,
    private val eventRegistry: EventRegistryImpl<AxleVideoPlayerEventManifest> = EventRegistryImpl(),
    private val coroutineScope: CoroutineScope = GlobalScope
) :
    EventRegistry<AxleVideoPlayerEventManifest> by eventRegistry,
    CoroutineScope,
    JWAxleVideoPlayerEventListener,
    AxleVideoPlayer {

    // Main-dispatcher scope behind this class's own CoroutineScope implementation, so launches
    // that use this object as their scope run on the main dispatcher. The constructor's
    // coroutineScope is a separate scope and is used only by destroy.
    private val mainScope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    // Registers this object as the listener for all supported event types through
    // launchWithAxleJWPlayerViewIfActiveView, whose block reaches the JW player as player.
    init {
        rnJWPlayerView
            .launchWithAxleJWPlayerViewIfActiveView {
                player.addListeners(
                    this@JWAxleVideoPlayer,
                    *jwAxleVideoPlayerJWSupportedEvents
                )
            }
    }

    // Removes the listener set added in init. The launch uses the injected coroutineScope
    // (GlobalScope by default) rather than mainScope, and the call goes through
    // engageWithAxleJWPlayerView instead of the active-view helper used elsewhere. The event
    // registry is not cleared here.
    override fun destroy() {
        coroutineScope.launch {
            rnJWPlayerView.engageWithAxleJWPlayerView {
                player.removeListeners(
                    this@JWAxleVideoPlayer,
                    *jwAxleVideoPlayerJWSupportedEvents
                )
            }
        }
    }

    // Runs the block with the JWPlayer as receiver. Because that receiver is the innermost
    // implicit one, the calls inside play, pause and stop resolve to JWPlayer's methods, not back
    // to this class's overrides.
    private fun launchOnPlayerIfActive(block: JWPlayer.() -> Unit) {
        rnJWPlayerView.launchWithAxleJWPlayerViewIfActiveView {
            player.block()
        }
    }

    override fun play() = launchOnPlayerIfActive { play() }

    override fun pause() = launchOnPlayerIfActive { pause() }

    override fun stop() = launchOnPlayerIfActive { stop() }

    // A position of -1 means the player has no known position
    override fun getPositionAsync(): Deferred<Duration?> = rnJWPlayerView
        .withPlayerIfActiveAsync(null) { player ->
            player.position
                .takeUnless { it == -1.0 }
                ?.let { Duration.ofMillis((player.position * 1000).toLong()) }
        }

    // Maps the player's JW state through toAxleVideoPlayerState; UNAVAILABLE is handed to
    // withPlayerIfActiveAsync as the alternative result, the same role null plays in
    // getPositionAsync.
    override fun getStateAsync(): Deferred<AxleVideoPlayerState> =
        rnJWPlayerView.withPlayerIfActiveAsync(AxleVideoPlayerState.UNAVAILABLE) {
            it.state.toAxleVideoPlayerState()
        }

    //region JWEventListeners
    override fun onReady(readyEvent: ReadyEvent) {
        // setupTime is used directly as a millisecond count and truncated to a Long, with no
        // seconds scaling, unlike the position fields below.
        eventRegistry.emit(Ready(Duration.ofMillis(readyEvent.setupTime.toLong())))
    }

    override fun onFirstFrame(firstFrame: FirstFrameEvent) {
        // loadTime, like setupTime, is taken as milliseconds without scaling.
        eventRegistry.emit(FirstFrame(Duration.ofMillis(firstFrame.loadTime.toLong())))
    }

    override fun onSeek(seekEvent: SeekEvent) {
        // JW reports seek values as seconds in Doubles: the start is position and the target is
        // offset. For example, position 12.5 and offset 30.0999 become 12500 ms and 30099 ms,
        // because toLong truncates.
        eventRegistry.emit(
            Seek(
                fromPosition = Duration.ofMillis((seekEvent.position * 1000).toLong()),
                toPosition = Duration.ofMillis((seekEvent.offset * 1000).toLong())
            )
        )
    }

    override fun onSeeked(seekedEvent: SeekedEvent) {
        eventRegistry.emit(Seeked(Duration.ofMillis((seekedEvent.position * 1000).toLong())))
    }

    override fun onBuffer(bufferEvent: BufferEvent) {
        // The buffer reason is mapped one to one by toAxleVideoPlayerBufferReason.
        eventRegistry.emit(Buffer(bufferEvent.bufferReason.toAxleVideoPlayerBufferReason()))
    }

    override fun onIdle(idleEvent: IdleEvent) {
        // Events without a payload, like this one, drop the JW event's contents and emit a
        // singleton value.
        eventRegistry.emit(Idle)
    }

    override fun onTime(timeEvent: TimeEvent) {
        // Position and duration both go through the same seconds-to-milliseconds truncation; for
        // example, 59.9996 s becomes 59999 ms.
        eventRegistry.emit(
            Time(
                position = Duration.ofMillis((timeEvent.position * 1000).toLong()),
                duration = Duration.ofMillis((timeEvent.duration * 1000).toLong())
            )
        )
    }

    override fun onPause(pauseEvent: PauseEvent) {
        eventRegistry.emit(Pause)
    }

    override fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent) {
        // The JW playlist item is reduced to its file plus up to three metadata entries, and the
        // index is passed through unchanged.
        eventRegistry.emit(
            PlaylistItem(
                playlistItem = playlistItemEvent.playlistItem.toAxleVideoPlayerPlaylistItem(),
                index = playlistItemEvent.index
            )
        )
    }

    override fun onPlay(playEvent: PlayEvent) {
        eventRegistry.emit(Play)
    }

    override fun onComplete(completeEvent: CompleteEvent) {
        eventRegistry.emit(Complete)
    }

    override fun onPlaylistComplete(playlistCompleteEvent: PlaylistCompleteEvent) {
        eventRegistry.emit(PlaylistComplete)
    }

    override fun onBeforePlay(beforePlayEvent: BeforePlayEvent) {
        eventRegistry.emit(BeforePlay)
    }

    override fun onBeforeComplete(beforeCompleteEvent: BeforeCompleteEvent) {
        eventRegistry.emit(BeforeComplete)
    }

    override fun onCaptionsChanged(captionsChangedEvent: CaptionsChangedEvent) {
        eventRegistry.emit(CaptionsChanged)
    }

    override fun onCaptionsList(captionsListEvent: CaptionsListEvent) {
        eventRegistry.emit(CaptionsList)
    }

    override fun onControlBarVisibilityChanged(controlBarVisibilityEvent: ControlBarVisibilityEvent) {
        eventRegistry.emit(ControlBarVisibility(controlBarVisibilityEvent.isVisible))
    }

    override fun onFullscreen(fullscreenEvent: FullscreenEvent) {
        // A single JW fullscreen event is split into separate enter and exit events, chosen by its
        // flag.
        if (fullscreenEvent.fullscreen) {
            eventRegistry.emit(FullscreenEnter)
        } else {
            eventRegistry.emit(FullscreenExit)
        }
    }

    override fun onSetupError(setupError: SetupErrorEvent) {
        eventRegistry.emit(SetupError(setupError.message, setupError.code))
    }

    override fun onError(errorEvent: ErrorEvent) {
        // Playback errors take their code from errorCode, while setup errors above use the event's
        // code field; both keep the JW message text.
        eventRegistry.emit(
            Error(
                message = errorEvent.message,
                code = errorEvent.errorCode
            )
        )
    }

    override fun onWarning(warningEvent: WarningEvent) {
        // Only the warning message is forwarded.
        eventRegistry.emit(Warning(warningEvent.message))
    }
    //endregion
}
