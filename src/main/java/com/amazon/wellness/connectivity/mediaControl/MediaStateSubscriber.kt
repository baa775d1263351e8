package com.amazon.wellness.connectivity.mediaControl

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.KeyEvent
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Media.MediaControl
import com.amazon.alexa.accessory.protocol.Media.PlayStatus
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.notificationListener.NotificationListenerPermissionsSupplier
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.io.format.settings.MusicControlsV1
import com.amazon.wellness.io.format.settings.OptionalBoolean.BOOLEAN_TRUE
import com.amazon.wellness.io.format.settings.SettingFeatureV1.MUSIC_CONTROLS_V1
import com.amazon.wellness.io.format.settings.data.Setting
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Used as the scope prefix of this file's scoped logger tags.
 */
private const val LOG_TAG_SCOPE_PREFIX = "MediaStateSubscriber"

/**
 * The MediaStateSubscriber notifies the accessories of the playback state on the device
 * and dispatches media control events from the accessories to the system.
 *
 * It will listen to events for each AccessorySession as long as Music Control is enabled and the system has
 * permission to listen to media playback events.
 *
 * Incoming media control events from accessories are delegated to the MediaControlCenter, which is given
 * dispatchMediaControl to control the media playback.
 *
 * I. onSubscribe
 * Listens for media control events from the AccessorySession's MediaRepository. Recognized control events
 * are handed to the MediaControlCenter.
 *
 * II. registerRepository
 * Ensure that the MediaRepository from the accessorySession is registered with the MediaControlCenter
 * and dispatches the current playback state to the accessory. Repeated registrations with the same
 * accessorySession will be no-op.
 *
 * III. dispatchMediaControl
 * Retrieves the active media controller and dispatches the media control event as key events via the
 * AudioManager. The active controller is picked by pickMostActiveMediaController.
 *
 */
class MediaStateSubscriber(
    private val mediaControlCenter: MediaControlCenter,
    private val mediaSessionListener: MediaSessionListener,
    private val accessorySettingsHandler: AccessorySettingsHandler,
    private val context: Context,
    coreLogger: Logger,
    private val componentName: ComponentName,
    private val mediaControlMonitor: MediaControlMonitor,
    private val notificationListenerPermissionsSupplier: NotificationListenerPermissionsSupplier,
    private val getMediaPlayStatusProvider: (state: Int) -> PlayStatus,
    private val mainCoroutineContext: CoroutineContext = Dispatchers.Main
) : Subscriber {

    private val logger =
        ScopedLogger(coreLogger, "ConnectivityListener", "MediaStateSubscriber")
    private val audioManager: AudioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val controlToKeyEvent = mapOf(
            0 to KeyEvent.KEYCODE_MEDIA_PLAY,
            1 to KeyEvent.KEYCODE_MEDIA_PAUSE,
            2 to KeyEvent.KEYCODE_MEDIA_NEXT,
            3 to KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            4 to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        )
    private val controlToMediaOperation = mapOf(
            0 to Pair(MediaOperation.PLAY, PlaybackState.ACTION_PLAY),
            1 to Pair(MediaOperation.PAUSE, PlaybackState.ACTION_PAUSE),
            2 to Pair(MediaOperation.NEXT, PlaybackState.ACTION_SKIP_TO_NEXT),
            3 to Pair(MediaOperation.PREVIOUS, PlaybackState.ACTION_SKIP_TO_PREVIOUS)
        )

    /**
     * All session state (the deregister map and the session manager) is touched only inside this
     * actor, so connect, disconnect and setting-change messages are handled one at a time in
     * arrival order. UNLIMITED capacity means send never suspends on a full buffer.
     */
    private val actor =
        GlobalScope.actor<MediaStateSubscriberMessage>(
            Dispatchers.Default,
            capacity = Channel.UNLIMITED
        ) {
            // One entry per registered accessory. An empty map means the OS active-sessions
            // listener should not be attached.
            val deregisterRepositoryFns = mutableMapOf<Accessory, suspend () -> Unit>()
            var mediaSessionManager: MediaSessionManager? = null

            suspend fun AccessorySession.registerRepository() {
                try {
                    // Registration is idempotent per accessory, so a setting change to enabled
                    // after a connect does not register twice.
                    if (deregisterRepositoryFns.contains(accessory)) {
                        // already registered
                        return
                    }

                    // Without notification-listener permission the OS listener cannot be attached.
                    // The accessory is instead told the state is STATE_NONE, and nothing is
                    // recorded, so a later message can retry.
                    if (notificationListenerPermissionsSupplier.hasPermissions().not()) {
                        logger.error("Missing permission to listen system media event change.")
                        mediaControlCenter.updatePlaybackState(
                            getMediaPlayStatusProvider(PlaybackState.STATE_NONE)
                        )
                        return
                    }
                    mediaSessionManager =
                        context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
                    // The OS listener is attached only for the first accessory and shared by all
                    // later ones. It must be checked before the map insert below, or it would
                    // never be added.
                    if (deregisterRepositoryFns.isEmpty()) {
                        // no registered accessory, we need to register to the OS for media events
                        logger.info("Registering for OS media events change")
                        // the listener is added on the main coroutine context
                        withContext(mainCoroutineContext) {
                            mediaSessionManager?.addOnActiveSessionsChangedListener(mediaSessionListener,
                                componentName
                            )
                        }
                    }
                    // register mediaRepository and deregisterFn to our map
                    deregisterRepositoryFns[accessory] =
                        mediaControlCenter.registerRepository(accessory, mediaRepository)

                    logger.info("Send out current media playback state to accessory")
                    // The current state is pushed right away so a newly registered accessory does
                    // not wait for the next OS change.
                    val controllers = mediaSessionListener.activeControllers
                    mediaSessionListener.updatePlaybackStateToAccessory(controllers)
                } catch (e: Exception) {
                    logger.error("Encountered an error while registering a session.", e)
                }
            }

            // This is a no-op for accessories that were never registered, such as when music
            // controls were off or permission was missing.
            suspend fun AccessorySession.deregisterRepository() {
                // retrieve the repository deregistration function and invoke it, return if there is no fn
                val deregister: (suspend () -> Unit) =
                    deregisterRepositoryFns.remove(accessory) ?: return

                deregister()
                // The OS listener and controller callbacks are released only when the last
                // accessory leaves, mirroring the first-registration check above.
                if (deregisterRepositoryFns.isEmpty()) {
                    // this is the last registration, we can deregister the media listener
                    logger.info("Deregistering for OS media events")
                    mediaSessionManager?.removeOnActiveSessionsChangedListener(
                        mediaSessionListener
                    )
                    mediaSessionListener.unRegisterControllerCallback()
                }
            }
            for (msg in channel) {
                when (msg) {
                    is MediaStateSubscriberMessage.AccessorySessionConnected -> {
                        val accessory = msg.session.accessory
                        // The setting is read at connect time. Later changes arrive as
                        // MusicControlSettingChanged messages.
                        val musicControlSetting = accessorySettingsHandler.retrieveAccessorySetting<MusicControlsV1>(accessory, MUSIC_CONTROLS_V1)
                        if (musicControlSetting.settingData.musicControlsEnabled == BOOLEAN_TRUE) {
                            msg.session.registerRepository()
                        }
                    }
                    is MediaStateSubscriberMessage.AccessorySessionDisconnected -> msg.session.deregisterRepository()
                    is MediaStateSubscriberMessage.MusicControlSettingChanged -> {
                        val isMusicControlsEnabled = msg.setting.settingData.musicControlsEnabled == BOOLEAN_TRUE
                        if (isMusicControlsEnabled)
                            msg.session.registerRepository()
                        else
                            msg.session.deregisterRepository()
                    }
                }
            }
        }

    /**
     * The returned function disposes the control subscription at once. It then runs the async
     * teardown, which waits for setup to finish so the disconnect is always sent after the
     * connect.
     */
    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        logger.info("Subscribing for media control updates from accessory ${accessory.name}")
        val mediaRepo = session.mediaRepository
        val mediaControlSubscription =
            mediaRepo.queryMediaControls().subscribe(
                { mediaControl: MediaControl ->
                    // `GlobalScope.launch` lets the suspending `issueMediaControl` run from
                    // this callback. The launched coroutine is not tied to the lifecycle of `session`.
                    GlobalScope.launch {
                        // 0..4: play, pause, next, previous, play/pause
                        if (mediaControl.number != 0 &&
                            mediaControl.number != 1 &&
                            mediaControl.number != 2 &&
                            mediaControl.number != 3 &&
                            mediaControl.number != 4
                        ) {
                            logger.info("Incoming control message from accessory cannot be recognized")
                            return@launch
                        }

                        try {
                            // The key event is dispatched only through the control center, which
                            // is given this repository and a callback to run.
                            mediaControlCenter.issueMediaControl(mediaRepo) {
                                dispatchMediaControl(mediaControl.number)
                            }
                        } catch (e: Exception) {
                            logger.error("Error while issuing media control", e)
                        }
                    }
                },
                { t: Throwable ->
                    logger.error(
                        "Encountered terminal error listening for media control from ${accessory.name}",
                        t
                    )
                }
            )

        // Returns a one-time function that can be invoked when the session terminates.
        // All logic in this block should be executed only once per session
        val result = GlobalScope.async(Dispatchers.Default) {
            // The setting listener fires for every accessory. Only changes addressed to this
            // accessory's address are forwarded.
            val settingChangeListenerFn: suspend () -> Unit =
                accessorySettingsHandler.registerAccessorySettingListener(MUSIC_CONTROLS_V1) { destAccessoryUniqueId, setting ->
                    if (accessory.address == destAccessoryUniqueId) {
                        actor.send(MediaStateSubscriberMessage.MusicControlSettingChanged(session, setting))
                    }
                }
            // This is sent after the setting listener is registered, so a change arriving after
            // the connect is still delivered.
            actor.send(MediaStateSubscriberMessage.AccessorySessionConnected(session))
            suspend {
                logger.info("Unsubscribing from OS media event updates for accessory ${accessory.name} ")
                // The setting listener is removed before the disconnect is queued, so no
                // MusicControlSettingChanged for this session can follow its
                // AccessorySessionDisconnected.
                settingChangeListenerFn()
                actor.send(MediaStateSubscriberMessage.AccessorySessionDisconnected(session))
            }
        }

        return {
            mediaControlSubscription.dispose()
            GlobalScope.launch(Dispatchers.Default) {
                // If teardown is requested before setup has finished, await suspends until the
                // setting listener and connect message are in place.
                val unsubscribeFn: suspend () -> Unit = result.await()
                unsubscribeFn()
            }
        }
    }

    /**
     * Dispatches the incoming media control event to the device system.
     */
    private fun dispatchMediaControl(mediaControl: Int) {
        logger.info("Dispatching media control to system")
        // Find the current active Media Controller
        val controller =
            mediaSessionListener.pickMostActiveMediaController(
                mediaSessionListener.activeControllers
            )

        // With no active session there is nowhere to route the key, so neither a monitor event nor
        // a key event is produced.
        if (controller == null) {
            logger.info("There is no active media session")
            return
        }
        // The monitor event is published before the key is dispatched. Code 4 (play/pause) has no
        // entry in controlToMediaOperation, so it produces a key event without a monitor event.
        publishMediaEvent(mediaControl, controller)
        val mediaEventKeyCode = controlToKeyEvent[mediaControl]

        if (mediaEventKeyCode == null) {
            logger.info("There is no corresponding keyEvent for mediaControl from accessory")
        } else {
            try {
                // dispatchMediaKeyEvent dispatches the key event at system level
                val down = KeyEvent(KeyEvent.ACTION_DOWN, mediaEventKeyCode)
                val up = KeyEvent(KeyEvent.ACTION_UP, mediaEventKeyCode)
                audioManager.dispatchMediaKeyEvent(down)
                audioManager.dispatchMediaKeyEvent(up)
            } catch (e: Exception) {
                logger.error("Failed to dispatch media control to system with error $e")
            }
        }
    }

    private fun publishMediaEvent(
        mediaControl: Int,
        activeController: MediaController
    ) {
        // The map's first value is the operation reported to the monitor. The second is the
        // PlaybackState action bit used to check whether the controller supports it.
        val mediaOperationAndState = controlToMediaOperation[mediaControl] ?: return
        val playbackState = activeController.playbackState
        // A missing playback state is treated as supporting everything. Otherwise the action must
        // be in the controller's actions bitmask. For example, if actions holds only ACTION_PAUSE,
        // a NEXT control is not reported.
        if (playbackState == null ||
            (playbackState.actions and mediaOperationAndState.second) != 0L
        ) {
            mediaControlMonitor.onMediaEvent(
                mediaOperationAndState.first,
                MediaEvent.ISSUE_MEDIA_CONTROL
            )
        }
    }

    /**
     * These are the messages handled by the actor. Each one carries the session so the accessory
     * key can be derived inside the actor.
     */
    private sealed class MediaStateSubscriberMessage {
        data class AccessorySessionConnected(val session: AccessorySession) : MediaStateSubscriberMessage()
        data class AccessorySessionDisconnected(val session: AccessorySession) : MediaStateSubscriberMessage()
        data class MusicControlSettingChanged(val session: AccessorySession, val setting: Setting<MusicControlsV1>) : MediaStateSubscriberMessage()
    }
}
