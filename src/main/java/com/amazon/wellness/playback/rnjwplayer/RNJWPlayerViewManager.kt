/*
 * Creates the native view for the "RNJWPlayer" JS component, applies JS props to it, declares the
 * bubbling events JS can listen to, and tears down players. Creating a new instance first destroys
 * the player of the current active view, and dropping a view destroys its own player. Every prop
 * setter except playlist runs its body through the view's lockIfActiveView and returns that call's
 * Unit? result. The biometric and casting setters also send a count metric of 1.0 or 0.0.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.jwplayer.pub.api.UiGroup
import com.jwplayer.pub.api.configuration.PlayerConfig
import com.jwplayer.pub.api.configuration.UiConfig

private const val REACT_CLASS = "RNJWPlayer"

class RNJWPlayerViewManager : SimpleViewManager<RNJWPlayerView> {

    private val mAppContext: ReactApplicationContext
    private val metrics: ServiceMetrics

    /**
     * By default, metrics go to service metrics named "Axle.MediaPlayer"; a caller may pass its
     * own ServiceMetrics.
     */
    constructor(
        mAppContext: ReactApplicationContext,
        metrics: ServiceMetrics = createServiceMetrics(mAppContext, "Axle.MediaPlayer")
    ) {
        this.mAppContext = mAppContext
        this.metrics = metrics
    }

    override fun getName(): String {
        return "RNJWPlayer"
    }

    override fun createViewInstance(context: ThemedReactContext): RNJWPlayerView {
        // The previous active view's player is destroyed through that view's own
        // launchWithAxleJWPlayerView before the new view is constructed.
        val activeView = RNJWPlayerView.activeView
        if (activeView != null) {
            activeView.launchWithAxleJWPlayerView {
                activeView.destroyPlayer(it)
            }
        }
        return RNJWPlayerView(context)
    }

    /**
     * Enables or disables biometric overlays and reports the resulting setting as a metric.
     */
    @ReactProp(name = "enableBiometricOverlays")
    fun setEnableBiometricOverlays(view: RNJWPlayerView, prop: Boolean): Unit? {
        // The metric is sent on every call that reaches this block, even when the value has not
        // changed. It reports the view's value after the assignment.
        return view.lockIfActiveView {
            if (view.enableBiometricOverlays != prop) {
                view.enableBiometricOverlays = prop
            }

            if (view.enableBiometricOverlays) {
                emitCountMetric(metrics, "biometricOverlaysEnabled", 1.0)
            } else {
                emitCountMetric(metrics, "biometricOverlaysEnabled", 0.0)
            }
        }
    }

    @ReactProp(name = "enableCasting")
    fun setEnableCasting(view: RNJWPlayerView, shouldCastingMenuBeDisplayed: Boolean): Unit? {
        return view.lockIfActiveView {
            // setup is re-run only when the casting menu's visibility actually changes. The new
            // PlayerConfig copies the current one and replaces only its UiConfig, which shows or
            // hides CASTING_MENU.
            view.launchWithAxleJWPlayerView {
                val playerConfig = it.player.config
                val oldUiConfig = playerConfig.uiConfig
                val isDisplayed: Boolean = oldUiConfig.isCastingMenuDisplayed
                if (isDisplayed != shouldCastingMenuBeDisplayed) {
                    var uiConfig: UiConfig;
                    if (shouldCastingMenuBeDisplayed) {
                        uiConfig = UiConfig.Builder(oldUiConfig)
                            .show(UiGroup.CASTING_MENU)
                            .build()
                    } else {
                        uiConfig = UiConfig.Builder(oldUiConfig)
                            .hide(UiGroup.CASTING_MENU)
                            .build()
                    }

                    it.player.setup(
                        PlayerConfig.Builder(it.player.config)
                            .uiConfig(uiConfig)
                            .build()
                    )
                }
            }

            // This metric reports the requested value, not the player's resulting UI state.
            if (shouldCastingMenuBeDisplayed) {
                emitCountMetric(metrics, "castingEnabled", 1.0)
            } else {
                emitCountMetric(metrics, "castingEnabled", 0.0)
            }
        }
    }

    @ReactProp(name = "contentId")
    fun setContentId(view: RNJWPlayerView, prop: String): Unit? {
        // contentId, contentType and activitySessionSubtype follow the same pattern: each value is
        // written only when it differs from what the view already holds.
        return view.lockIfActiveView {
            if (view.contentId != prop) {
                view.contentId = prop
            }
        }
    }

    @ReactProp(name = "contentType")
    fun setContentType(view: RNJWPlayerView, prop: String): Unit? {
        return view.lockIfActiveView {
            if (view.contentType != prop) {
                view.contentType = prop
            }
        }
    }

    @ReactProp(name = "activitySessionSubtype")
    fun setActivitySessionSubtype(view: RNJWPlayerView, prop: String): Unit? {
        return view.lockIfActiveView {
            if (view.activitySessionSubtype != prop) {
                view.activitySessionSubtype = prop
            }
        }
    }

    @ReactProp(name = "playlist")
    fun setPlaylist(view: RNJWPlayerView, prop: ReadableArray?) {
        // This is the only setter not wrapped in lockIfActiveView. A null prop is passed straight
        // to the view.
        view.setPlaylist(prop)
    }

    /**
     * Each entry maps a native event name to the JS callback prop that receives it. The keys must
     * match the names emitReactEvent sends: "top" plus the enum's raw value, unless
     * emittedEventName overrides it. Example: TIME is sent as "topTime" and reaches onTime;
     * PLAYER_ERROR is sent as "topPlayerError" and reaches onPlayerError.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        val builder: MapBuilder.Builder<String, Any> = MapBuilder.builder()
        builder.put(
            "topPlayerError",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPlayerError"))
        )
        builder.put(
            "topSetupPlayerError", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of("bubbled", "onSetupPlayerError")
            )
        )
        builder.put(
            "topTime",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTime"))
        )
        builder.put(
            "topBuffer",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBuffer"))
        )
        builder.put(
            "topFullScreen",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFullScreen"))
        )
        builder.put(
            "topFullScreenExitRequested", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onFullScreenExitRequested"
                )
            )
        )
        builder.put(
            "topFullScreenRequested", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onFullScreenRequested"
                )
            )
        )
        builder.put(
            "topFullScreenExit", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onFullScreenExit"
                )
            )
        )
        builder.put(
            "topPause",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPause"))
        )
        builder.put(
            "topPlay",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPlay"))
        )
        builder.put(
            "topComplete",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onComplete"))
        )
        builder.put(
            "topPlaylistComplete",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPlaylistComplete"))
        )
        builder.put(
            "topPlaylistItem",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPlaylistItem"))
        )
        builder.put(
            "topSeek",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSeek"))
        )
        builder.put(
            "topSeeked",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSeeked"))
        )
        builder.put(
            "topControlBarVisible", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onControlBarVisible"
                )
            )
        )
        // The key follows READY's override "topOnPlayerReady", not the default "topPlayerReady".
        builder.put(
            "topOnPlayerReady", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onPlayerReady"
                )
            )
        )
        builder.put(
            "topBeforePlay", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onBeforePlay"
                )
            )
        )
        builder.put(
            "topBeforeComplete", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onBeforeComplete"
                )
            )
        )
        builder.put(
            "topVisualQuality", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onVisualQuality"
                )
            )
        )
        builder.put(
            "topLevels",
            MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLevels"))
        )
        builder.put(
            "topLevelsChanged", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onLevelsChanged"
                )
            )
        )
        builder.put(
            "topLiveWorkoutStartResult", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onLiveWorkoutStartResult"
                )
            )
        )
        builder.put(
            "topClosedCaptionsError", MapBuilder.of(
                "phasedRegistrationNames", MapBuilder.of(
                    "bubbled",
                    "onClosedCaptionsError"
                )
            )
        )
        return builder.build()
    }

    /**
     * The base class handles the drop first; the view's player is then destroyed through its own
     * launch helper.
     */
    override fun onDropViewInstance(view: RNJWPlayerView) {
        super.onDropViewInstance(view)
        view.launchWithAxleJWPlayerView {
            view.destroyPlayer(it)
        }
    }
}
