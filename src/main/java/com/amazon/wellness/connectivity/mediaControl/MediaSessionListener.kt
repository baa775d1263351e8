package com.amazon.wellness.connectivity.mediaControl

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import com.amazon.alexa.accessory.protocol.Media
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LOG_TAG_SCOPE_PREFIX = "MediaSessionListener"

/**
 * Listening to the media session manager for the most active media controller.
 * Used to notify whether the current playback is started/stopped to [MediaControlCenter]; so that
 * it can communicate with accessory appropriately.
 */
class MediaSessionListener(
    private val mediaControlCenter: MediaControlCenter,
    coreLogger: Logger,
    private val componentName: ComponentName,
    context: Context,
    private val mediaErrorEventProvider: () -> Unit,
    private val getMediaPlayStatusProvider: (Int) -> Media.PlayStatus,
    private val mediaControllerCallbackProvider: (Logger, (Int) -> Media.PlayStatus, MediaControlCenter, () -> Unit) -> MediaControllerCallback = { callbackLogger, playStatusProvider, center, errorEventProvider -> MediaControllerCallback(callbackLogger, playStatusProvider, center, errorEventProvider) },
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val mainContext: CoroutineContext = Dispatchers.Main
) : MediaSessionManager.OnActiveSessionsChangedListener {
    private val logger: ScopedLogger = ScopedLogger(
        coreLogger, "MediaControl", LOG_TAG_SCOPE_PREFIX
    )
    private val mediaSessionManager: MediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    private val coreLogger = coreLogger
    // Keyed by controller so each controller gets at most one callback; entries for controllers
    // that are no longer the active one are unregistered and removed when the active one changes.
    private var mediaControllerCallbackMap = mutableMapOf<MediaController, MediaControllerCallback>()

    override fun onActiveSessionsChanged(mediaControllers: List<MediaController>?) {
        logger.info("onActiveSessionChanged info from system")
        // The system calls this listener on its own thread; the work is moved to coroutineContext
        // so the callback returns without waiting on the accessory update.
        GlobalScope.launch(coroutineContext) {
            // A null list from the system is treated like no sessions at all, which reports
            // STATE_NONE and raises the error event.
            updatePlaybackStateToAccessory(mediaControllers ?: emptyList())
        }
    }

    suspend fun updatePlaybackStateToAccessory(controllers: List<MediaController>) {
        try {
            logger.info("Updating most active controller's playback state to accessory repository")
            val activeController = pickMostActiveMediaController(controllers)
            // With no usable controller the accessory is told STATE_NONE and the error event fires
            // before returning, so it never keeps a stale playing state.
            if (activeController == null) {
                mediaErrorEventProvider()
                mediaControlCenter.updatePlaybackState(getMediaPlayStatusProvider(PlaybackState.STATE_NONE))
                return
            } else {
                logger.info("Active session is ${activeController.packageName}")

                // Register callback to propagate playback state updates to Repository.
                // One callback shall be registered for the active controller only, so skip
                // controllers that already have a registered callback.
                withContext(mainContext) {
                    // The map is read and written only inside mainContext, so registration checks
                    // do not race with each other.
                    mediaControllerCallbackMap.filterKeys { it != activeController }.forEach { (controller, callback) ->
                        controller.unregisterCallback(callback)
                        mediaControllerCallbackMap.remove(controller)
                    }
                    if (!mediaControllerCallbackMap.containsKey(activeController)) {
                        mediaControllerCallbackProvider(coreLogger, getMediaPlayStatusProvider, mediaControlCenter, mediaErrorEventProvider).let {
                            activeController.registerCallback(it)
                            mediaControllerCallbackMap[activeController] = it
                        }
                    }
                }
            }

            // Read after registration so a change arriving between the read and registration is
            // still delivered by the callback.
            val playbackState = activeController.playbackState
            if (playbackState != null) {
                mediaControlCenter.updatePlaybackState(getMediaPlayStatusProvider(playbackState.state))
            } else {
                mediaErrorEventProvider()
                mediaControlCenter.updatePlaybackState(getMediaPlayStatusProvider(PlaybackState.STATE_NONE))
            }
        } catch (ex: Exception) {
            // Any failure, including a missing controller or a failed registration, is logged and
            // swallowed so the coroutine does not crash.
            logger.error("Error while updating playback state", ex)
        }
    }

    val activeControllers: List<MediaController>
        get() = mediaSessionManager.getActiveSessions(componentName)

    // Callbacks are unregistered but the map is left intact, so a later update treats those
    // controllers as already registered and skips them.
    fun unRegisterControllerCallback() {
        for ((controller, callback) in mediaControllerCallbackMap) {
            controller.unregisterCallback(callback)
        }
    }

    // A controller whose playbackState is null counts as active, because null differs from both
    // STOPPED and ERROR; list order decides ties.
    fun pickMostActiveMediaController(controllers: List<MediaController>): MediaController? {
        // pick most active media controller. There could be more than one media session.
        // We get the first session that is neither STOPPED nor in ERROR.
        return controllers.find { mediaController ->
            mediaController.playbackState?.state != PlaybackState.STATE_STOPPED &&
                    mediaController.playbackState?.state != PlaybackState.STATE_ERROR
        }
    }
}
