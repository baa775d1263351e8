package com.amazon.wellness.playback.rnjwplayer

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.playback.axlevideoplayer.AxleVideoPlayer
import com.amazon.wellness.playback.axlevideoplayer.JWAxleVideoPlayer
import com.amazon.wellness.playback.liveWorkout.WorkoutController
import com.amazon.wellness.playback.overlays.data.OverlayDataRepository
import com.amazon.wellness.playback.overlays.viewModel.OverlayViewModelStore
import com.amazon.wellness.playback.overlays.viewModel.OverlaysContainerViewModel
import com.amazon.wellness.playback.overlays.viewModel.OverlaysContainerViewModelFactory
import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel
import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModelFactory
import com.amazon.wellness.playback.utils.getAppCompatActivity
import com.amazon.wellness.playback.utils.toJsonString
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.framework.CastSession
import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.UiGroup
import com.jwplayer.pub.api.configuration.PlayerConfig
import com.jwplayer.pub.api.events.BeforeCompleteEvent
import com.jwplayer.pub.api.events.BeforePlayEvent
import com.jwplayer.pub.api.events.BufferEvent
import com.jwplayer.pub.api.events.CaptionsChangedEvent
import com.jwplayer.pub.api.events.CaptionsListEvent
import com.jwplayer.pub.api.events.CastEvent
import com.jwplayer.pub.api.events.CompleteEvent
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent
import com.jwplayer.pub.api.events.ControlsEvent
import com.jwplayer.pub.api.events.ErrorEvent
import com.jwplayer.pub.api.events.FirstFrameEvent
import com.jwplayer.pub.api.events.FullscreenEvent
import com.jwplayer.pub.api.events.IdleEvent
import com.jwplayer.pub.api.events.LevelsChangedEvent
import com.jwplayer.pub.api.events.LevelsEvent
import com.jwplayer.pub.api.events.MetaEvent
import com.jwplayer.pub.api.events.PauseEvent
import com.jwplayer.pub.api.events.PlayEvent
import com.jwplayer.pub.api.events.PlaylistCompleteEvent
import com.jwplayer.pub.api.events.PlaylistItemEvent
import com.jwplayer.pub.api.events.ReadyEvent
import com.jwplayer.pub.api.events.RelatedCloseEvent
import com.jwplayer.pub.api.events.RelatedOpenEvent
import com.jwplayer.pub.api.events.SeekEvent
import com.jwplayer.pub.api.events.SeekedEvent
import com.jwplayer.pub.api.events.SetupErrorEvent
import com.jwplayer.pub.api.events.TimeEvent
import com.jwplayer.pub.api.events.VisualQualityEvent
import com.jwplayer.pub.api.events.WarningEvent
import com.jwplayer.pub.ui.viewmodels.CastingMenuViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

// This annotation tells Android Studio this class is created via React Native and not Kotlin
@SuppressLint("ViewConstructor")
class RNJWPlayerView(
    private val mThemedReactContext: ThemedReactContext,
    // Metrics
    private val metrics: ServiceMetrics = createServiceMetrics(mThemedReactContext, "Axle.MediaPlayer"),
    private val workoutMetrics: ServiceMetrics = createServiceMetrics(mThemedReactContext, "Axle.WorkoutOverlays"),
    private val axleJWPlayerViewRetriever: AxleJWPlayerViewRetriever = AxleJWPlayerViewRetriever(metrics, mThemedReactContext.getAppCompatActivity()),
    coroutineContext: CoroutineContext = Dispatchers.Main
) : RelativeLayout(mThemedReactContext), CoroutineScope by CoroutineScope(coroutineContext), LifecycleEventListener, AxleJWPlayerEventListener {

    /**
     * Process-wide record of the one view allowed to drive the shared player; each new view claims
     * it in its init, so an older view still alive loses it and its gated calls become no-ops.
     */
    companion object {
        @Volatile
        var activeView: RNJWPlayerView? = null
            private set

        // Gate for instance operations: runs the block only while the given view is the active one.
        @JvmStatic
        @Synchronized
        fun <T> lockIfActiveView(view: RNJWPlayerView?, block: RNJWPlayerView.() -> T): T? {
            // A null view, or any view other than the current active one, makes the block not run
            // and the call return null, so callers must treat null as "skipped", not as a block
            // result.
            return if (view == null) {
                AxleLog.warn("Playback", "$SUBTAG view is null, lockIfActiveView is going to return null.")
                null
            } else if (view != activeView) {
                AxleLog.warn("Playback", "$SUBTAG view is not active, lockIfActiveView is going to return null.")
                null
            } else {
                // Runs while holding the companion lock, so blocks here must stay short and must
                // not wait on work that itself needs lockIfActiveView, or it will deadlock.
                view.block()
            }
        }

        /**
         * Shares the companion monitor with lockIfActiveView, so a gated block never sees the
         * active view switch while it runs.
         */
        @JvmStatic
        @Synchronized // To ensure we don't have multiple concurrent sets
        private fun setActiveView(view: RNJWPlayerView) {
            activeView = view
        }

        private const val SUBTAG = "[RNJWPlayerView]"
    }

    /**
     * Set only at the end of destroyPlayer; it makes a second destroy call return at once instead
     * of stopping, clearing and cancelling twice.
     */
    private var isDestroyed = false
    /**
     * Latches once playback reaches 5 seconds, so the workout controller hears about the title
     * being passed a single time per view, not on every time tick.
     */
    private var videoPositionPassedTitle = false

    // Utils
    private val castSessionManagerListener = CastSessionManagerListener(metrics)
    // TODO: add support for single ViewModel stores outlives the player.
    val workoutController = WorkoutController(workoutMetrics)
    private val dataRepository = OverlayDataRepository(workoutController)
    /**
     * A shared store rather than one per view: the view models fetched below come from it and are
     * cleared for every user when the active view is destroyed.
     */
    private val viewModelStore: ViewModelStore = OverlayViewModelStore
    private val workoutOverlayViewModelFactory = WorkoutOverlayViewModelFactory(dataRepository)
    val workoutOverlayViewModel = ViewModelProvider(viewModelStore, workoutOverlayViewModelFactory).get(WorkoutOverlayViewModel::class.java)
    private val overlaysContainerViewModelFactory = OverlaysContainerViewModelFactory(metrics, dataRepository)
    val overlaysContainerViewModel = ViewModelProvider(viewModelStore, overlaysContainerViewModelFactory).get(OverlaysContainerViewModel::class.java)

    // Props
    var controls = true
    var enableBiometricOverlays = false
    /**
     * Empty string by default, so a content-type metric name built before this prop is set ends in
     * a bare trailing dot.
     */
    var contentId: String? = ""
    var contentType: String? = ""
    var activitySessionSubtype: String? = ""
    /**
     * Empty until the first playlist item arrives; the missing-captions logs can then show an
     * empty id.
     */
    var currentMediaId = ""
    /**
     * Set by onCaptionsList and read by the timer started in onReady; it is never reset, so after
     * the first caption list the timer for a later item will not report missing captions.
     */
    var captionsLoaded = false

    val fullscreenHandler: CustomFullscreenHandler =
        CustomFullscreenHandler(metrics, mThemedReactContext, this)

    /**
     * Built in a field initializer, so it already exists when init runs below.
     */
    val axleVideoPlayer: AxleVideoPlayer = JWAxleVideoPlayer(this)

    init {
        AxleLog.debug("Playback", "$SUBTAG init called")
        // Receives host lifecycle events
        mThemedReactContext.addLifecycleEventListener(this)
        this.setBackgroundColor(Color.BLACK)
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // Attach the cast listener before the player is ready
        getCastContextInstanceSafely()?.sessionManager?.addSessionManagerListener(castSessionManagerListener, CastSession::class.java)
        // Must come before attachToAxleJWPlayerView: that helper only runs its block while this
        // view is active.
        setActiveView(this)
        // Launches on the main dispatcher, so the player view is added after init returns, not
        // during it.
        attachToAxleJWPlayerView()
    }

    /**
     * Declared after init, but only used once onReady fires, by which point the field has been
     * set.
     */
    private val castingMenuVisibilityObserver = Observer<Boolean> {
        fullscreenHandler.handleCastMenuVisible(it)
        if (it) {
            AxleLog.debug("Playback", "$SUBTAG onCastingMenuVisible")
            // We only care about whether the cast button is pressed, not whether the menu is dismissed
            metrics.emitCountMetric("googleCast.buttonPressed", 1.0)
        }
    }

    /**
     * 4 is the value the Cast framework uses for CastState.CONNECTED; getCastState returns -1 when
     * there is no cast context, which counts as not connected.
     */
    private fun isCastSessionConnected() = getCastState() == 4 // CastState.CONNECTED

    // TODO: Maybe define this metric and other useful ones in a single TS object..
    private fun emitCaptionsNotAvailable() {
        // Runs from the 10 second timer in onReady; if a caption list came first it does nothing.
        if (!captionsLoaded) {
            AxleLog.error("PlaybackCloudLogs", "$SUBTAG Timer expired before load captions event")
            AxleLog.error("PlaybackCloudLogs", "$SUBTAG Missing captions for mediaId $currentMediaId")
            metrics.emitCountMetric("playback.captionsAvailable", 0.0)
            emitViewReactEvent(RNJWPlayerViewEvent.CLOSED_CAPTIONS_ERROR)
            AxleLog.debug("PlaybackCloudLogs", "$SUBTAG Event emitted onClosedCaptionsError for mediaId: $currentMediaId")
        }
    }

    /**
     * Takes the player view as a parameter, so teardown does not wait on the async retriever.
     */
    fun destroyPlayer(axleJWPlayerView: AxleJWPlayerView) {
        if (isDestroyed) return
        AxleLog.debug("Playback", "$SUBTAG destroyPlayer")
        // The player is stopped only if this view is still the active one, so a stale view being
        // torn down does not stop playback for the newer view. The rest of the cleanup still runs.
        lockIfActiveView {
            axleJWPlayerView.player.stop()
            // Clears the shared store, which ends the overlay view models for every view, not just
            // this one, so only the active view does it.
            viewModelStore.clear()
        }
        dataRepository.cleanUp()
        workoutController.cleanUp()
        detachCastingMenuVisibleObserver(axleJWPlayerView)
        // The cast listener is removed here too; if onHostPause already removed it, this is a
        // second remove.
        getCastContextInstanceSafely()?.sessionManager?.removeSessionManagerListener(castSessionManagerListener, CastSession::class.java)
        mThemedReactContext.removeLifecycleEventListener(this)
        axleVideoPlayer.destroy()
        removeAxleJWPlayerViewEventListeners(axleJWPlayerView)
        // Flagged before cancel(), so if cancel() throws, a later call still returns early.
        isDestroyed = true
        // Cancels this view's scope, including the pending captions timer and any launched player
        // work; nothing launched after this will run.
        cancel()
    }

    private fun attachToAxleJWPlayerView() {
        launchWithAxleJWPlayerViewIfActiveView {
            // Width and height are passed in swapped order; both are MATCH_PARENT from init, so
            // the result is the same.
            this@RNJWPlayerView.safeAddView(this, LayoutParams(this@RNJWPlayerView.layoutParams.height, this@RNJWPlayerView.layoutParams.width))
            // The player is shared, so this replaces any fullscreen handler set by an earlier
            // view.
            player.setFullscreenHandler(fullscreenHandler)
            addAxleJWPlayerViewEventListeners(this)
        }
    }

    private fun addAxleJWPlayerViewEventListeners(axleJWPlayerView: AxleJWPlayerView) {
        // Must use the same supportedEvents list as the remove call below, or some listeners would
        // stay attached after destroy.
        axleJWPlayerView.player.addListeners(this@RNJWPlayerView, *supportedEvents)
    }

    private fun removeAxleJWPlayerViewEventListeners(axleJWPlayerView: AxleJWPlayerView) {
        axleJWPlayerView.player.removeListeners(this@RNJWPlayerView, *supportedEvents)
    }

    /**
     * Starts from the player's current config and only overrides the fields listed, so other
     * settings carry over to each new setup.
     */
    private fun getDefaultPlayerConfig(axleJWPlayerView: AxleJWPlayerView): PlayerConfig.Builder =
        PlayerConfig.Builder(axleJWPlayerView.player.config).repeat(false).autostart(true).displayTitle(false).displayDescription(false).stretching("uniform")

    fun setPlaylist(prop: ReadableArray?) {
        launchWithAxleJWPlayerViewIfActiveView {
            AxleLog.debug("Playback", "$SUBTAG setPlaylist")
            // Compared with the new list so that React re-sending the same playlist does not set
            // up the player again and restart playback.
            val previous = player.playlist
            val new = prop?.let { it.toJWPlaylist() }
            AxleLog.debug("Playback", "$SUBTAG Previous playlist $previous with prop playlist $new")
            // A null or empty prop is ignored and the player keeps its current playlist.
            if (previous != new && !new.isNullOrEmpty()) {
                val playerConfig = getDefaultPlayerConfig(this)
                    .playlist(new)
                    .build()
                player.setup(playerConfig)
            }
        }
    }

    /**
     * -1 means no cast context, so no cast state is available.
     */
    fun getCastState(): Int = getCastContextInstanceSafely()?.castState ?: -1

    override fun onHostResume() {
        AxleLog.debug("Playback", "$SUBTAG onHostResume called")
        // Re-attach the cast listener when the host resumes
        getCastContextInstanceSafely()?.sessionManager?.addSessionManagerListener(castSessionManagerListener, CastSession::class.java)
    }

    override fun onHostPause() {
        AxleLog.debug("Playback", "$SUBTAG onHostPause called")
        getCastContextInstanceSafely()?.sessionManager?.removeSessionManagerListener(castSessionManagerListener, CastSession::class.java)
    }

    override fun onHostDestroy() {
        AxleLog.debug("Playback", "$SUBTAG onHostDestroy called")
    }

    /**
     * The post is needed because React Native does not lay out views it did not create, such as
     * the child player view; without it, changes like leaving fullscreen would not redraw.
     */
    override fun requestLayout() {
        super.requestLayout()
        // Measure and lay out again on the next frame
        post(measureAndLayout)
    }

    private val measureAndLayout = Runnable {
        // Re-measures at the current size with EXACTLY specs, so children fill the view without
        // changing its own size.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }

    /**
     * Gated, so it emits nothing when the view is not active. It always emits the .cast name: 1
     * with the given value when casting, 0 when not, so both cases are counted.
     */
    private fun emitMetricWithPlaybackInfo(method: String, value: Double = 1.0) = lockIfActiveView {
        if (isCastSessionConnected()) {
            metrics.emitCountMetric("$method.cast", value)
        } else {
            metrics.emitCountMetric("$method.cast", 0.0)
        }
    }

    private fun emitMetricWithContentType(method: String, value: Double = 1.0) = lockIfActiveView {
        // The content type is part of the metric name; a null contentType gives the literal
        // "null".
        metrics.emitCountMetric("$method.withContentType.$contentType", value)
    }

    // Helpers to make the checks simpler for ensuring the view is active.
    fun <T> lockIfActiveView(block: RNJWPlayerView.() -> T) = RNJWPlayerView.lockIfActiveView(this, block)

    /**
     * Reads the volatile field without the lock; the answer can be stale by the time the caller
     * acts on it.
     */
    fun isActiveView() = this == activeView

    /**
     * The active check runs inside the coroutine after the player view is fetched, not when this
     * is called, so a view that is replaced in between skips the block.
     */
    fun <T> launchWithAxleJWPlayerViewIfActiveView(block: suspend AxleJWPlayerView.() -> T) {
        this.launchWithAxleJWPlayerView {
            if (this@RNJWPlayerView.isActiveView()) {
                it.block()
            }
        }
    }

    fun launchWithAxleJWPlayerView(block: suspend (AxleJWPlayerView) -> Unit) = launch { engageWithAxleJWPlayerView(block) }

    /**
     * Always completes, with defaultValue when there is no player view or this view is not active,
     * so awaiting callers never hang. The block itself runs outside the companion lock.
     */
    fun <T> withPlayerIfActiveAsync(defaultValue: T, block: (JWPlayer) -> T): Deferred<T> {
        val deferred = CompletableDeferred<T>()
        launch {
            val playerView = axleJWPlayerViewRetriever.getInstance()
            if (playerView != null && this@RNJWPlayerView.isActiveView()) {
                deferred.complete(block(playerView.player))
            } else {
                deferred.complete(defaultValue)
            }
        }.invokeOnCompletion { deferred.complete(defaultValue) }
        return deferred
    }

    suspend fun engageWithAxleJWPlayerView(block: suspend AxleJWPlayerView.() -> Unit) {
        // If the retriever gives null the block is silently skipped.
        axleJWPlayerViewRetriever.getInstance()?.block()
    }

    /**
     * Invoked when a video stops playing in the player.
     */
    fun handleVideoStopped(axleJWPlayerView: AxleJWPlayerView) {
        AxleLog.debug("Playback", "$SUBTAG handleVideoStopped")
        // The live workout only starts when overlays are on, so it is only stopped under the same
        // flag.
        if (enableBiometricOverlays) {
            workoutController.stopLiveWorkout()
        }
        axleJWPlayerView.player.setFullscreen(false, false);
    }

    /**
     * Emits an event to trigger the callback in the react native bridge.
     */
    fun emitViewReactEvent(event: RNJWPlayerViewEvent, additionalArgs: List<Pair<String, Any?>> = emptyList()) {
        mThemedReactContext.emitReactEventWithEnum(this.id, event, additionalArgs)
    }

    // Handles all the event functions
    override fun onFirstFrame(firstFrameEvent: FirstFrameEvent) {
        AxleLog.debug("Playback", "$SUBTAG onFirstFrame")
        if (enableBiometricOverlays) {
            // Launched, so the first-frame metric below does not wait for the workout to start.
            launch { workoutController.startLiveWorkout(contentId, activitySessionSubtype, mThemedReactContext, this@RNJWPlayerView.id) }
        }

        metrics.emitCountMetric("playback.firstFrame", 1.0)
    }

    private fun attachCastingMenuVisibleObserver() {
        launchWithAxleJWPlayerViewIfActiveView {
            val castingMenuViewModel =
                player.getViewModelForUiGroup(UiGroup.CASTING_MENU) as? CastingMenuViewModel
            // Bound to the activity's lifecycle, so the observer is dropped at activity destroy
            // even if detach never runs.
            mThemedReactContext.getAppCompatActivity()?.let { activity ->
                castingMenuViewModel?.isUiLayerVisible?.observe(activity, castingMenuVisibilityObserver)
            }
        }
    }

    private fun detachCastingMenuVisibleObserver(axleJWPlayerView: AxleJWPlayerView) {
        val castingMenuViewModel =
            axleJWPlayerView.player.getViewModelForUiGroup(UiGroup.CASTING_MENU) as? CastingMenuViewModel
        castingMenuViewModel?.isUiLayerVisible?.removeObserver(castingMenuVisibilityObserver)
    }

    /**
    * Function called when the player is setup and ready to go.
    */
    override fun onReady(readyEvent: ReadyEvent) {
        AxleLog.debug("Playback", "$SUBTAG onReady")
        // Runs again on each ready event; observe on the same LiveData with the same observer and
        // owner does not add it twice.
        attachCastingMenuVisibleObserver()
        metrics.emitCountMetric("playback.ready", 1.0)
        emitMetricWithPlaybackInfo("playback.ready", 1.0)
        emitMetricWithContentType("playback.ready", 1.0)
        // TODO: move timeouts and variables into Axle Config
        // Check if we got any caption events after 10 seconds
        launch {
            // Cancelled with the scope on destroy, so a destroyed view does not report missing
            // captions.
            delay(10000)
            emitCaptionsNotAvailable()
        }
        emitViewReactEvent(RNJWPlayerViewEvent.READY)
    }

    /**
    * Function called when the player position is changed by seeking the player.
    */
    override fun onSeek(seekEvent: SeekEvent) {
        AxleLog.debug("Playback", "$SUBTAG onSeek")
        metrics.emitCountMetric("playback.onSeek", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.SEEK, listOf("position" to seekEvent.position, "offset" to seekEvent.offset))
    }

    /**
    * Function called when the player seeked to a new position.
    */
    override fun onSeeked(seekedEvent: SeekedEvent) {
        AxleLog.debug("Playback", "$SUBTAG onSeeked")
        metrics.emitCountMetric("playback.onSeeked", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.SEEKED, listOf("position" to seekedEvent.position))
    }

    /**
    * Function called when the player starts buffering.
    */
    override fun onBuffer(bufferEvent: BufferEvent) {
        AxleLog.debug("Playback", "$SUBTAG onBuffer")
        metrics.emitCountMetric("playback.buffer", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.BUFFER)
    }

    /**
    * Function called when the idle state happens.
    * By default, the player is idle before initialization, after completing playback, or after stopping.
    */
    override fun onIdle(idleEvent: IdleEvent) {
        AxleLog.debug("Playback", "$SUBTAG onIdle")
        metrics.emitCountMetric("playback.idle", 1.0)
    }

    /**
    * Function called as media position changes.
    * @property position Current playback position.
    * @property duration Total length of media in seconds. A `Double.NAN` value indicates a live media stream,
    * which is not a fixed duration. A negative value indicates a live-streaming event with a sliding window:
    * time +X indicates a player position X seconds behind real time.
    */
    override fun onTime(timeEvent: TimeEvent) {
        // Position is in seconds; toInt truncates, so 4.9 does not count and the switch happens at
        // 5.0.
        if (!videoPositionPassedTitle && timeEvent.position.toInt() >= 5) {
            videoPositionPassedTitle = true;
            workoutController.handlePlayerTimeEvent(videoPositionPassedTitle);
        }

        emitViewReactEvent(RNJWPlayerViewEvent.TIME, listOf("position" to timeEvent.position, "duration" to timeEvent.duration))
    }

    /**
    * Function called when the pause state happens.
    */
    override fun onPause(pauseEvent: PauseEvent) {
        AxleLog.debug("Playback", "$SUBTAG onPause")
        metrics.emitCountMetric("playback.pause", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.PAUSE)
    }

    /**
    * Function called when a new playlist item is loaded in the player.
    */
    override fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent) {
        AxleLog.debug("Playback", "$SUBTAG onPlaylistItem")
        metrics.emitCountMetric("playback.playlistItem", 1.0)
        emitMetricWithContentType("playback.playlistItem")
        val playlistItem = playlistItemEvent.playlistItem
        // A missing media id is stored as an empty string, so later logs never print null.
        currentMediaId = playlistItem.mediaId ?: ""
        // Refreshed on every item so cast metrics use the content type in effect when that item
        // loaded.
        castSessionManagerListener.contentType = contentType ?: ""
        emitViewReactEvent(RNJWPlayerViewEvent.PLAYLIST_ITEM, listOf("index" to playlistItemEvent.index, "playlistItem" to playlistItem.toJsonString()))
    }

    /**
    * Function called when the player starts playing.
    */
    override fun onPlay(playEvent: PlayEvent) {
        AxleLog.debug("Playback", "$SUBTAG onPlay")
        metrics.emitCountMetric("playback.play", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.PLAY)
    }

    /**
    * Function called when a single playlist item is complete
    */
    override fun onComplete(completeEvent: CompleteEvent) {
        AxleLog.debug("Playback", "$SUBTAG onComplete")
        metrics.emitCountMetric("playback.complete", 1.0)
        emitMetricWithPlaybackInfo("playback.complete")
        emitMetricWithContentType("playback.complete")

        // Unlike emitMetricWithPlaybackInfo, this is a content-type metric named
        // "playback.complete.cast", with 1 when casting and 0 when not.
        if (isCastSessionConnected()) {
            emitMetricWithContentType("playback.complete" + ".cast")
        } else {
            emitMetricWithContentType("playback.complete" + ".cast", 0.0)
        }

        emitViewReactEvent(RNJWPlayerViewEvent.COMPLETE)
    }

    /**
    * Function called when all media items in the playlist are complete.
    */
    override fun onPlaylistComplete(playlistCompleteEvent: PlaylistCompleteEvent) {
        AxleLog.debug("Playback", "$SUBTAG onPlaylistComplete")
        metrics.emitCountMetric("playback.playlistComplete", 1.0)
        emitMetricWithPlaybackInfo("playback.playlistComplete")
        emitMetricWithContentType("playback.playlistComplete")

        if (isCastSessionConnected()) {
            emitMetricWithContentType("playback.playlistComplete" + ".cast")
        } else {
            emitMetricWithContentType("playback.playlistComplete" + ".cast", 0.0)
        }

        emitViewReactEvent(RNJWPlayerViewEvent.PLAYLIST_COMPLETE)
        // Ends any cast session, stopping the receiver too, and leaves fullscreen once the whole
        // playlist is done, only if this view is still active.
        launchWithAxleJWPlayerViewIfActiveView {
            getCastContextInstanceSafely()?.sessionManager?.endCurrentSession(true)
            player.setFullscreen(false, false);
        }
    }

    /**
    * (Not currently implemented)
    * Function called when a "related" component closes.
    */
    override fun onRelatedClose(relatedCloseEvent: RelatedCloseEvent) {
        AxleLog.debug("Playback", "$SUBTAG onRelatedClose")
    }

    /**
    * (Not currently implemented)
    * Function called when a "related" component opens.
    */
    override fun onRelatedOpen(relatedOpenEvent: RelatedOpenEvent) {
        AxleLog.debug("Playback", "$SUBTAG onRelatedOpen")
    }

    /**
    * Function called before the player enters its "play" state.
    */
    override fun onBeforePlay(beforePlayEvent: BeforePlayEvent) {
        AxleLog.debug("Playback", "$SUBTAG onBeforePlay")
        emitViewReactEvent(RNJWPlayerViewEvent.BEFORE_PLAY)
    }

    /**
    * Function called before the player enters its "complete" state.
    */
    override fun onBeforeComplete(beforeCompleteEvent: BeforeCompleteEvent) {
        AxleLog.debug("Playback", "$SUBTAG onBeforeComplete")
        emitViewReactEvent(RNJWPlayerViewEvent.BEFORE_COMPLETE)
    }

    /**
    * Function called when jwplayer's metadata state changes.
    */
    override fun onMeta(metaEvent: MetaEvent?) {
        AxleLog.debug("Playback", "$SUBTAG onMetaEvent")
    }

    /**
    * Function called when the caption state changes.
    */
    override fun onCaptionsChanged(captionsChangedEvent: CaptionsChangedEvent) {
        AxleLog.debug("Playback", "$SUBTAG onCaptionsChanged changed to ${captionsChangedEvent.currentTrack}")
        // Track 0 is taken to mean captions are off; any other index counts as on.
        if (captionsChangedEvent.currentTrack == 0) {
            metrics.emitCountMetric("playback.captionsTurnedOff", 1.0)
        } else {
            metrics.emitCountMetric("playback.captionsTurnedOn", 1.0)
        }
    }

    /**
    * Function called whenever the caption tracks array is changed.
    */
    override fun onCaptionsList(captionsListEvent: CaptionsListEvent) {
        AxleLog.debug("Playback", "$SUBTAG onCaptionsList")
        captionsLoaded = true
        metrics.emitCountMetric("playback.captionsAvailable", 1.0)
    }

    /**
    * Function called when the control bar is about to change its visibility and when it has changed it.
    * Dispatched also when the playback starts or ends to signal the same state.
    */
    override fun onControlBarVisibilityChanged(controlBarVisibilityEvent: ControlBarVisibilityEvent) {
        AxleLog.debug("Playback", "$SUBTAG onControlBarVisibilityChanged")
        emitViewReactEvent(RNJWPlayerViewEvent.CONTROL_BAR_VISIBLE, listOf("controls" to controlBarVisibilityEvent.isVisible))
    }

    /**
    * Function called when the controls bar changes visibility.
    */
    override fun onControls(controlsEvent: ControlsEvent) {
        AxleLog.debug("Playback", "$SUBTAG onControls")
    }

    /**
    * Function called as the player enters and exits fullscreen.
    */
    override fun onFullscreen(fullscreenEvent: FullscreenEvent) {
        AxleLog.debug("Playback", "$SUBTAG onFullscreen")
        if (fullscreenEvent.fullscreen) {
            metrics.emitCountMetric("playback.fullscreen.enter", 1.0)
            emitViewReactEvent(RNJWPlayerViewEvent.FULLSCREEN)
        } else {
            // Re-layout the view after leaving fullscreen
            this.requestLayout()
            metrics.emitCountMetric("playback.fullscreen.exit", 1.0)
            emitViewReactEvent(RNJWPlayerViewEvent.FULLSCREEN_EXIT)
        }
    }

    /**
    * Function called when Casting begins with a Cast-enabled receiver.
    */
    override fun onCast(castEvent: CastEvent) {
        AxleLog.debug("Playback", "$SUBTAG onCast")
    }

    /**
    * Function called when an exception occurred in the Player prior to setup.
    */
    override fun onSetupError(setupErrorEvent: SetupErrorEvent) {
        AxleLog.error("PlaybackCloudLogs", "$SUBTAG Error occurred before setup is complete: ${setupErrorEvent.message}")
        metrics.emitCountMetric("playback.setupError", 1.0)
        // The reason code becomes part of the metric name, so each distinct code is its own
        // metric.
        metrics.emitCountMetric("playback.setupError.withReasonCode." + setupErrorEvent.code, 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.SETUP_PLAYER_ERROR)
    }

    /**
    * Function called when an exception occurred in the Player after setup.
    */
    override fun onError(errorEvent: ErrorEvent) {
        AxleLog.error(
            "PlaybackCloudLogs",
            "$SUBTAG Error occurred after setup on mediaId: $currentMediaId, contentType: $contentType, error message: ${errorEvent.message}"
        )
        AxleLog.error("PlaybackCloudLogs", "$SUBTAG Error occurred after setup exception: ${errorEvent.exception?.toString()}")
        metrics.emitCountMetric("playback.error", 1.0)
        emitMetricWithContentType("playback.error", 1.0)
        emitViewReactEvent(RNJWPlayerViewEvent.PLAYER_ERROR, listOf("error" to errorEvent.exception?.toString(), "description" to errorEvent.exception?.message))
    }

    /**
     * Function called when a warning event occurs in the player.
     */
    override fun onWarning(warningEvent: WarningEvent) {
        AxleLog.error("PlaybackCloudLogs", "$SUBTAG Warning occurred: ${warningEvent.message}")
        metrics.emitCountMetric("playback.warning", 1.0)
    }

    /**
    * The visual quality has changed. This behavior is not listed in an event table because platforms
    * such as Chromecast report visual quality in different ways
    */
    override fun onVisualQuality(visualQualityEvent: VisualQualityEvent) {
        AxleLog.debug("Playback", "$SUBTAG onVisualQuality")
        emitViewReactEvent(RNJWPlayerViewEvent.VISUAL_QUALITY, listOf("mode" to visualQualityEvent.mode.toString(), "qualityLevel" to visualQualityEvent.qualityLevel.toJsonString(), "reason" to visualQualityEvent.reason.toString()))
    }

    /**
    * The Levels event indicates active quality levels that are available to select from in HLS media.
    */
    override fun onLevels(levelsEvent: LevelsEvent) {
        AxleLog.debug("Playback", "$SUBTAG onLevels")
        emitViewReactEvent(RNJWPlayerViewEvent.LEVELS, listOf(
            "currentQualityIndex" to levelsEvent.currentQualityIndex, "levels" to levelsEvent.levels.toJsonString()
        ))
    }

    /**
     * The LevelsChanged event indicates a switch in active quality levels in HLS media.
     */
    override fun onLevelsChanged(levelsChangedEvent: LevelsChangedEvent) {
        AxleLog.debug("Playback", "$SUBTAG onLevelsChanged")
        emitViewReactEvent(RNJWPlayerViewEvent.LEVELS_CHANGED, listOf("currentQuality" to levelsChangedEvent.currentQualityIndex))
    }
}
