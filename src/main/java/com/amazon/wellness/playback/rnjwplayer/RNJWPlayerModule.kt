/*
 * Exposes player commands to JavaScript as a React native module, with each call addressed by a
 * view's reactTag. Every command first resolves the view on the main dispatcher through the
 * UIManagerModule and checks isActiveView. It then runs its action inside
 * engageWithAxleJWPlayerView. Void commands such as play, pause, seekTo and setSpeed are launched
 * and do nothing when the view is missing or inactive. The queries position, state and castState
 * instead settle a Promise. Construction starts license observation in the module's own coroutine
 * scope.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration
import com.amazon.wellness.playback.utils.toInt
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerModule
import com.jwplayer.pub.api.configuration.PlayerConfig
import com.jwplayer.pub.api.license.LicenseUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private const val SUBTAG = "[RNJWPlayerModule]"

class RNJWPlayerModule(
    private val mReactContext: ReactApplicationContext,
    remoteConfiguration: RemoteConfiguration,
    licenseUtil: LicenseUtil,
    override val coroutineContext: CoroutineContext
) : ScopedReactModule(mReactContext) {

    /**
     * The license setup runs as a coroutine in the module's scope, whose context is the
     * constructor's coroutineContext. Construction itself does not wait for it.
     */
    init {
        // Launch coroutine in the scope of the module
        launch {
            LicenseManager.initializeObserveRemoteConfigLicense(mReactContext, remoteConfiguration, licenseUtil)
        }
    }

    override fun getName(): String {
        // JavaScript looks the module up under this name, so it must match the name used on the JS
        // side.
        return "RNJWPlayerModule"
    }

    @ReactMethod
    fun play(reactTag: Int) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] play called")
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.play()
        }
    }

    @ReactMethod
    fun toggleSpeed(reactTag: Int) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] toggleSpeed called")
        // Cycles the rate upward in 0.5 steps and wraps back to 0.5 once it reaches 2 or more.
        // Example: 1.0 becomes 1.5, then 2.0, then 0.5. A rate of 1.75 becomes 2.25, and the next
        // call sets 0.5.
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            val playbackRate = axleJWPlayerView.player.playbackRate
            if (playbackRate < 2) {
                axleJWPlayerView.player.playbackRate = playbackRate + 0.5
            } else {
                // 2x to 0.5x speed
                axleJWPlayerView.player.playbackRate = 0.5
            }
        }
    }

    @ReactMethod
    fun setSpeed(reactTag: Int, speed: Double) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] setSpeed called")
        // The speed from JS is applied as given; no range check is made here.
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.playbackRate = speed
        }
    }

    @ReactMethod
    fun pause(reactTag: Int) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] pause called")
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.pause()
        }
    }

    @ReactMethod
    fun stop(reactTag: Int) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] stop called")
        // After a real stop, handleVideoStopped lets the view react. When the player is already
        // IDLE, both the stop and that handler are skipped.
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            // Avoid calling stop if the player is already idle.
            if (axleJWPlayerView.player.state != com.jwplayer.pub.api.PlayerState.IDLE) {
                axleJWPlayerView.player.stop()
                AxleLog.debug("Playback", "[RNJWPlayerModule] actually stopping player")
                rnJWPlayerView.handleVideoStopped(axleJWPlayerView)
            } else {
                AxleLog.debug("Playback", "[RNJWPlayerModule] Ignoring stop call because player is in idle mode")
            }
        }
    }

    @ReactMethod
    fun seekTo(reactTag: Int, time: Double) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] seekTo called")
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.seek(time)
        }
    }

    @ReactMethod
    fun setPlaylistIndex(reactTag: Int, index: Int) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] setPlaylistIndex called")
        // setup is re-run with a copy of the current config in which only playlistIndex changes,
        // so every other setting carries over.
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.setup(
                PlayerConfig.Builder(axleJWPlayerView.player.config)
                    .playlistIndex(index)
                    .build()
            )
        }
    }

    @ReactMethod
    fun setFullscreen(reactTag: Int, fullscreen: Boolean) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] setFullscreen called")
        // The same boolean is passed as both arguments of setFullscreen.
        launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView, axleJWPlayerView ->
            axleJWPlayerView.player.setFullscreen(fullscreen, fullscreen)
        }
    }

    @ReactMethod
    fun position(reactTag: Int, promise: Promise) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] position called")
        // Positions are always sent async
        launch {
            // If the tag does not resolve, or the view is not active, the deferred throws. The
            // promise is then rejected rather than resolved.
            handleDeferredWithPromise(
                withRNJWPlayerViewAndAxleJWPlayerViewIfActiveViewAsync(reactTag) { rnJWPlayerView, axleJWPlayerView ->
                    axleJWPlayerView.player.position.toInt()
                },
                promise
            )
        }
    }

    @ReactMethod
    fun state(reactTag: Int, promise: Promise) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] state called")
        // States are always sent async
        launch {
            handleDeferredWithPromise(
                withRNJWPlayerViewAndAxleJWPlayerViewIfActiveViewAsync(reactTag) { rnJWPlayerView, axleJWPlayerView ->
                    axleJWPlayerView.player.state.toInt()
                },
                promise
            )
        }
    }

    @ReactMethod
    fun castState(reactTag: Int, promise: Promise) {
        AxleLog.debug("Playback", "[RNJWPlayerModule] castState called")
        launch {
            // Unlike position and state, a missing or inactive view resolves the promise with null
            // instead of rejecting it. The result is also null when getCastContextInstanceSafely
            // gives no cast context.
            handleDeferredWithPromise(
                async {
                    // Verify that the view is the active view
                    val rnJWPlayerView = resolveRNJWPlayerViewAsync(reactTag).await()

                    if (rnJWPlayerView != null && rnJWPlayerView.isActiveView()) {
                        // Get the Cast State
                        getCastContextInstanceSafely()?.castState
                    } else {
                        null
                    }
                },
                promise
            )
        }
    }

    /**
     * Any Throwable from the awaited work, including the RuntimeExceptions thrown by
     * withRNJWPlayerViewAndAxleJWPlayerViewIfActiveViewAsync, turns into a rejection. The promise
     * is therefore settled once, either way.
     */
    private suspend fun <T> handleDeferredWithPromise(deferred: Deferred<T>, promise: Promise) {
        try {
            promise.resolve(deferred.await())
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    /**
     * Resolve a RNJWPlayerView from a reactTag.
     */
    private fun resolveRNJWPlayerViewAsync(reactTag: Int): Deferred<RNJWPlayerView?> {
        // Resolution runs on Dispatchers.Main, the Android UI thread, while the module's own
        // coroutines use its injected context. A view of another type and an
        // IllegalViewOperationException both log an error and yield null.
        return async(Dispatchers.Main) {
            try {
                mReactContext
                    .getNativeModule(UIManagerModule::class.java)
                    .resolveView(reactTag) as? RNJWPlayerView
                    ?: run {
                        AxleLog.error("PlaybackCloudLogs", "[RNJWPlayerModule] Resolved non-RNJWPlayerView in RNJWPlayerModule.")
                        null
                    }
            } catch (e: IllegalViewOperationException) {
                AxleLog.error(
                    "PlaybackCloudLogs",
                    "[RNJWPlayerModule] Encountered IllegalViewOperationException exception in resolveAndLockViewIfActive: $e"
                )
                null
            }
        }
    }

    /**
     * Resolves an RNJWPlayerView from a React Tag and executes [block] within the context of the view if
     * it is currently active, otherwise throws an exception.
     */
    private fun <T> withRNJWPlayerViewAndAxleJWPlayerViewIfActiveViewAsync(
        reactTag: Int,
        block: suspend (rnJWPlayerView: RNJWPlayerView, axleJWPlayerView: AxleJWPlayerView) -> T
    ): Deferred<T> {
        // A failed resolution and an inactive view both throw inside the async. The error surfaces
        // at await, which the promise handler turns into a rejection.
        return async {
            // Verify that the view is the active view
            val rnJWPlayerView = resolveRNJWPlayerViewAsync(reactTag).await()
                ?: throw RuntimeException("RNJWPlayerModule failed to resolve rnJWPlayerView")

            if (rnJWPlayerView.isActiveView()) {
                // The CompletableDeferred carries the block's value out of the engage callback to
                // the awaiting caller.
                val deferred = CompletableDeferred<T>()
                rnJWPlayerView.engageWithAxleJWPlayerView {
                    deferred.complete(
                        block(rnJWPlayerView, this)
                    )
                }
                // Await the deferred outside the engage block
                deferred.await()
            } else {
                throw RuntimeException("RNJWPlayerModule resolve on non-active rnJWPlayerView")
            }
        }
    }

    /**
     * Resolves an RNJWPlayerView and its inner AxleJWPlayerView from a React Tag, verifies that it is active,
     * and executes a void [block], from a launch coroutine.
     */
    private fun launchWithRNJWPlayerViewAndAxleJWPlayerViewIfActiveView(
        reactTag: Int,
        block: (rnJWPlayerView: RNJWPlayerView, axleJWPlayerView: AxleJWPlayerView) -> Unit
    ): Job {
        // Composes the two helpers below: the view is checked for being active first, and only
        // then is the player view engaged. Unlike the async variant, the block here is not
        // suspending and returns nothing.
        return launchWithRNJWPlayerViewIfActiveView(reactTag) { rnJWPlayerView ->
            rnJWPlayerView.engageWithAxleJWPlayerView {
                block(rnJWPlayerView, this)
            }
        }
    }

    /**
     * Resolves an RNJWPlayerView from a React Tag, verifies that it is active, and executes a void [block],
     * from a launch coroutine.
     */
    private fun launchWithRNJWPlayerViewIfActiveView(
        reactTag: Int,
        block: suspend (rnJWPlayerView: RNJWPlayerView) -> Unit
    ): Job {
        return launch {
            // A null resolution or an inactive view skips the block with no exception. The only
            // log comes from resolveRNJWPlayerViewAsync.
            resolveRNJWPlayerViewAsync(reactTag).await()?.takeIf { it.isActiveView() }?.let {
                block(it)
            }
        }
    }
}
