/*
 * Moves the JW Player view out of its React Native host into a full-screen container on the
 * activity's content root, and moves it back on exit. Entering checks the player's parent,
 * attaches the container and player, forces landscape and, when biometric overlays are enabled,
 * adds the overlay layout and toggle button. It then registers a lifecycle observer that hides the
 * system UI. Exiting reattaches the player, removes the container, restores the system UI and
 * portrait, drops the observer and re-enables controls after a delay. Each attach step emits a
 * 0.0/1.0 count metric for success or failure.
 */
package com.amazon.wellness.playback.rnjwplayer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayContainerBinding
import com.amazon.wellness.playback.utils.forceRotateLandscape
import com.amazon.wellness.playback.utils.forceRotatePortrait
import com.amazon.wellness.playback.utils.getAppCompatActivity
import com.amazon.wellness.playback.utils.hideSystemUI
import com.amazon.wellness.playback.utils.showSystemUI
import com.facebook.react.uimanager.ThemedReactContext
import com.jwplayer.pub.api.events.RelatedCloseEvent
import com.jwplayer.pub.api.events.RelatedOpenEvent
import com.jwplayer.pub.api.fullscreen.FullscreenHandler
import kotlinx.coroutines.delay

private const val SUBTAG = "[CustomFullscreenHandler]"
/**
 * Used as the ConstraintLayout dimensionRatio string "1.777", so the overlay box keeps a
 * width-to-height ratio of about 16:9.
 */
private const val VIDEO_PLAYER_16_TO_9_ASPECT_RATIO: Float = 1.777F
/**
 * Delay before player controls are switched back on after leaving fullscreen.
 */
private const val CONTROLS_DELAY_MS = 500L

class CustomFullscreenHandler(
    private val metrics: ServiceMetrics,
    private val themedReactContext: ThemedReactContext,
    private val rnJWPlayerView: RNJWPlayerView,
    private val overlaysToggleButtonView: OverlaysToggleButtonView =
        OverlaysToggleButtonView(
            themedReactContext,
            metrics,
            rnJWPlayerView.workoutController,
        ),
    private val fullscreenPlayerContainer: ConstraintLayout = ConstraintLayout(themedReactContext)
) : FullscreenHandler, AxleJWPlayerFullscreenEventListener {
    /**
     * The RelativeLayout that holds the inflated overlays; it is replaced on each
     * attachAspectRatioContainer call and hidden while the cast menu shows.
     */
    private var currentOverlaysAspectRatioContainer: ViewGroup? = null
    /**
     * Set on entering fullscreen, then removed from the activity lifecycle and nulled on exit.
     */
    private var currentLifecycleObserver: DefaultLifecycleObserver? = null


    /**
     * Returns null when no AppCompatActivity is reachable and logs an error; callers use ?. so a
     * missing activity silently skips that step.
     */
    private fun getActivity() =
        themedReactContext.getAppCompatActivity().apply {
            if (this == null) {
                AxleLog.error("PlaybackCloudLogs", "$SUBTAG ThemedReactContext.getAppCompatActivity is null")
            }
        }

    /**
     * INVISIBLE keeps the overlays' layout space while hiding them; does nothing when no overlay
     * container exists.
     */
    fun handleCastMenuVisible(isVisible: Boolean) {
        currentOverlaysAspectRatioContainer?.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
    }

    // region JW Player Fullscreen Event Logic
    fun registerFullscreenEventHandlers(axleJWPlayerView: AxleJWPlayerView): Unit =
        axleJWPlayerView.player.addListeners(
            this as AxleJWPlayerFullscreenEventListener,
            *fullscreenSupportedEvents
        )

    /**
     * Removes the same listener for the same event list that registration added, so this object
     * stops receiving those events after exit.
     */
    fun deregisterFullscreenEventHandlers(axleJWPlayerView: AxleJWPlayerView): Unit =
        axleJWPlayerView.player.removeListeners(
            this as AxleJWPlayerFullscreenEventListener,
            *fullscreenSupportedEvents
        )
    //endregion


    // region Entering Fullscreen
    override fun onFullscreenRequested() {
        AxleLog.debug("Playback", "$SUBTAG onFullscreenRequested called.")
        // The block runs with the AxleJWPlayerView as receiver, and only when the view is active.
        rnJWPlayerView.launchWithAxleJWPlayerViewIfActiveView {
            try {
                enterFullscreen(rnJWPlayerView, this)
                registerFullscreenEventHandlers(this)
            } catch (e: RuntimeException) {
                AxleLog.error("PlaybackCloudLogs", "$SUBTAG ${e.message}")
            }
        }
        // Emitted right after launching the block, independent of whether entering succeeded.
        themedReactContext.emitReactEventWithEnum(
            rnJWPlayerView.id,
            RNJWPlayerViewEvent.FULLSCREEN_REQUESTED
        )
    }

    private fun attachPlayerToRootView(axleJWPlayerView: AxleJWPlayerView) {
        // With no activity, rootView is null, didAddContainer becomes false and fullscreen is
        // rejected below.
        val rootView = getActivity()?.findViewById<ViewGroup>(android.R.id.content)
        val didAddContainer =
            rootView?.safeAddView(
                fullscreenPlayerContainer,
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            ) ?: false

        // Emitting 0.0 on success and 1.0 on failure makes the metric's average a failure rate.
        metrics.emitCountMetric(
            "fullscreenEnter.error.fullscreenPlayerContainer.failedToAddView",
            if (didAddContainer) 0.0 else 1.0
        )
        if (!didAddContainer) {
            throw RuntimeException("Fullscreen player container failed to attach to rootView, rejecting fullscreen")
        }

        val didAddPlayer = fullscreenPlayerContainer.safeAddView(axleJWPlayerView)
        metrics.emitCountMetric(
            "fullscreenEnter.error.player.failedToAddView",
            if (didAddPlayer) 0.0 else 1.0
        )
        if (!didAddPlayer) {
            // Rolls back the already attached container so an empty full-screen layer is not left
            // over the app.
            fullscreenPlayerContainer.safeRemoveSelf()
            throw RuntimeException("Player failed to attach to fullscreenPlayerContainer, rejecting fullscreen")
        }
    }

    /**
     * On a repeated request, the player's parent is already fullscreenPlayerContainer, so this
     * check rejects it before anything moves.
     */
    private fun assertRNJWPlayerParentOfAxleJWPlayerView(axleJWPlayerView: AxleJWPlayerView) {
        val isParentOfPlayerView =
            axleJWPlayerView.parent.equals(rnJWPlayerView)
        metrics.emitCountMetric(
            "fullscreenEnter.error.player.unknownParent",
            if (isParentOfPlayerView) 0.0 else 1.0
        )
        if (!isParentOfPlayerView) {
            throw RuntimeException("Unknown player parent, rejecting fullscreen")
        }
    }

    /**
     * The parent check must come before attaching, because attaching changes the player's parent.
     */
    private fun enterFullscreen(rnJWPlayerView: RNJWPlayerView, axleJWPlayerView: AxleJWPlayerView) {
        assertRNJWPlayerParentOfAxleJWPlayerView(axleJWPlayerView)
        attachPlayerToRootView(axleJWPlayerView)
        getActivity()?.forceRotateLandscape()

        if (rnJWPlayerView.enableBiometricOverlays) {
            attachOverlaysToggleButtonView(axleJWPlayerView)
            attachOverlaysToFullscreenContainer()
        }

        // Adding this observer to an activity already in RESUMED state delivers onResume at once,
        // which hides the system UI. It hides the UI again on every later resume.
        currentLifecycleObserver =
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    getActivity()?.hideSystemUI()
                }
            }

        currentLifecycleObserver?.let { observer ->
            (themedReactContext.getAppCompatActivity()?.lifecycle)?.addObserver(observer)
                ?: AxleLog.error("Playback", "Failed to attach lifecycle observer when entering fullscreen")
        }
    }

    /**
     * A failure here only logs and records a metric; fullscreen continues without the toggle
     * button.
     */
    fun attachOverlaysToggleButtonView(axleJWPlayerView: AxleJWPlayerView) {
        val didAdd = axleJWPlayerView.overlaysToggleButtonViewPlaceholder.safeAddView(
            overlaysToggleButtonView
        )
        if (!didAdd) {
            AxleLog.error("PlaybackCloudLogs", "$SUBTAG Failed to attach OverlaysToggleButton when entering fullscreen.")
        }
        metrics.emitCountMetric(
            "fullscreenEnter.error.overlaysToggleButton.failedToAddView",
            if (didAdd) 0.0 else 1.0
        )
    }

    /**
     * Called on every exit, even when the button was never attached.
     */
    fun detachOverlaysToggleButtonView() {
        overlaysToggleButtonView.safeRemoveSelf()
    }

    /**
     * A 0x0 size with all four edges tied to the parent lets dimensionRatio set the size. In a
     * 2400x1080 container, height 1080 gives width 1080 × 1.777 ≈ 1919, centered.
     */
    private fun attachAspectRatioContainer() {
        val aspectRatioContainer =
            ConstraintLayout.LayoutParams(0, 0).apply {
                dimensionRatio = VIDEO_PLAYER_16_TO_9_ASPECT_RATIO.toString()
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        // Removes any earlier overlay container so repeated entries don't stack containers.
        currentOverlaysAspectRatioContainer?.safeRemoveSelf()
        val overlaysContainer = RelativeLayout(themedReactContext)
        fullscreenPlayerContainer.safeAddView(
            overlaysContainer,
            aspectRatioContainer
        )
        currentOverlaysAspectRatioContainer = overlaysContainer
    }

    private fun attachOverlaysToFullscreenContainer() {
        try {
            attachAspectRatioContainer()

            // The local copy shadows the field to get a non-null value for inflation.
            val currentOverlaysAspectRatioContainer =
                currentOverlaysAspectRatioContainer ?: throw RuntimeException("currentOverlaysApsectRatioContainer must be set to attach overlays")
            // attachToRoot = true adds the inflated overlay layout directly into the aspect-ratio
            // container.
            val binding =
                DataBindingUtil.inflate<PlaybackOverlayContainerBinding>(
                    LayoutInflater.from(
                        themedReactContext
                    ),
                    R.layout.playback_overlay_container,
                    (currentOverlaysAspectRatioContainer),
                    true
                )

            binding.apply {
                // Bindings observe data against the process lifecycle rather than the activity's.
                lifecycleOwner = ProcessLifecycleOwner.get()
                workoutOverlayViewModel = rnJWPlayerView.workoutOverlayViewModel
                overlaysContainerViewModel = rnJWPlayerView.overlaysContainerViewModel
            }
            AxleLog.info("Playback", "$SUBTAG Successfully attached overlay container with bindings.")
            metrics.emitCountMetric("fullscreenEnter.error.overlayContainer.failedToAddView", 0.0)
            metrics.emitCountMetric("biometricOverlaysInitialized", 1.0)
        } catch (e: Exception) {
            AxleLog.error("PlaybackCloudLogs", "$SUBTAG Could not attach overlay container with bindings.", e)
            metrics.emitCountMetric("fullscreenEnter.error.overlayContainer.failedToAddView", 1.0)
            metrics.emitCountMetric("biometricOverlaysInitialized", 0.0)
        }
    }

    /**
     * Only logs; rotation is forced by this handler instead.
     */
    override fun onAllowRotationChanged(allowedRotationChange: Boolean) {
        AxleLog.debug("Playback", "$SUBTAG onAllowRotationChanged: $allowedRotationChange")
    }


    override fun onFullscreenExitRequested() {
        AxleLog.debug("Playback", "$SUBTAG onFullscreenExitRequested called.")
        // Unlike entering, there is no try/catch around these steps.
        rnJWPlayerView.launchWithAxleJWPlayerViewIfActiveView {
            exitFullscreen(rnJWPlayerView, this)
            deregisterFullscreenEventHandlers(this)
        }
        themedReactContext.emitReactEventWithEnum(
            rnJWPlayerView.id,
            RNJWPlayerViewEvent.FULLSCREEN_EXIT_REQUESTED
        )
    }

    /**
     * Left empty: this handler sizes the player through its own containers.
     */
    override fun updateLayoutParams(params: ViewGroup.LayoutParams?) {}

    override fun setUseFullscreenLayoutFlags(useFullscreenLayoutFlags: Boolean) {}

    // endregion


    private fun attachPlayerToRNJWPlayerView(axleJWPlayerView: AxleJWPlayerView) {
        // Full-size params restore the player to fill its React Native host.
        val didAdd = rnJWPlayerView.safeAddView(
            axleJWPlayerView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        metrics.emitCountMetric(
            "fullscreenExit.error.player.failedToAddView",
            if (didAdd) 0.0 else 1.0
        )

        // This return ends only this method; exitFullscreen still runs its remaining steps.
        if(!didAdd) {
            AxleLog.error("PlaybackCloudLogs", "$SUBTAG Player failed to attach to playerView, rejecting fullscreen exit")
            return
        }
    }

    private fun exitFullscreen(
        rnJWPlayerView: RNJWPlayerView,
        axleJWPlayerView: AxleJWPlayerView
    ) {
        // The player moves back before the container is removed, so it is never detached from both
        // parents.
        attachPlayerToRNJWPlayerView(axleJWPlayerView)
        detachOverlaysToggleButtonView()
        // Controls are turned off here and re-enabled after CONTROLS_DELAY_MS by the block below.
        axleJWPlayerView.player.setControls(false)
        fullscreenPlayerContainer.safeRemoveSelf()
        getActivity()?.showSystemUI()
        getActivity()?.forceRotatePortrait()

        // Logs when there is no observer, or when no activity is available to remove it from.
        currentLifecycleObserver?.let { observer ->
            getActivity()?.lifecycle?.apply {
                removeObserver(observer)
            } ?: AxleLog.error("PlaybackCloudLogs", "$SUBTAG Failed to remove lifecycle observer when entering fullscreen")
        } ?: AxleLog.error("PlaybackCloudLogs", "$SUBTAG Failed to remove lifecycle observer when entering fullscreen")

        currentLifecycleObserver = null
        rnJWPlayerView.launchWithAxleJWPlayerViewIfActiveView {
            // Show the controls again after a short delay
            delay(CONTROLS_DELAY_MS)
            player.setControls(true)
        }
    }

    /**
     * Hides the overlays while related content is open.
     */
    override fun onRelatedOpen(event: RelatedOpenEvent) {
        this.overlaysToggleButtonView.turnOffOverlays()
    }

    /**
     * Shows the overlays again when related content closes.
     */
    override fun onRelatedClose(event: RelatedCloseEvent?) {
        this.overlaysToggleButtonView.turnOnOverlays()
    }
}
