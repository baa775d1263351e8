/*
 * Builds and wires the media control parts: a MediaControlCenter, ServiceMetrics under the
 * "MediaControl" service name, a MediaControlMonitor fed from those metrics, and a
 * MediaSessionListener and MediaStateSubscriber that report back through lambdas. Those lambdas
 * call into this class, which maps system PlaybackState codes to accessory PlayStatus values and
 * sends the matching events to the monitor. Kotlin runs property initializers top to bottom, so
 * the order of the declarations below matters.
 */
package com.amazon.wellness.connectivity.mediaControl

import android.content.ComponentName
import android.content.Context
import android.media.session.PlaybackState

import com.amazon.alexa.accessory.protocol.Media.PlayStatus
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.notificationListener.NotificationListener
import com.amazon.wellness.connectivity.notificationListener.NotificationListenerPermissionsSupplier
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

class MediaControlManager(
    private val context: Context,
    private val logger: Logger,
    private val coreMetrics: Metrics,
    accessorySettingsHandler: AccessorySettingsHandler,
    val notificationListenerPermissionsSupplier: NotificationListenerPermissionsSupplier
) {
    /**
     * Points at the NotificationListener service; the listener and the subscriber both receive
     * this same name.
     */
    private val componentName = ComponentName(context, NotificationListener::class.java)

    val mediaControlCenter =
        MediaControlCenter(
            logger,
            coreMetrics,
            notificationListenerPermissionsSupplier
        )
    val metrics: ServiceMetrics =
        ServiceMetrics(
            coreMetrics,
            MediaControlMetrics.SERVICE_NAME
        )

    val mediaControlMonitor: MediaControlMonitor =
        MediaControlMonitor(
            metrics,
            baseLogger = logger
        )

    /**
     * The lambdas capture this instance and reach mediaControlMonitor, so the monitor must stay
     * declared above them.
     */
    private val mediaSessionListener =
        MediaSessionListener(
            mediaControlCenter,
            logger,
            componentName,
            context,
            { publishErrorEventForMediaOperations() },
            { playbackState -> getAccessoryPlayStatus(playbackState) }
        )

    /**
     * Declared after mediaSessionListener because it takes that listener as an argument; moving it
     * above would pass an uninitialized value.
     */
    val mediaStateSubscriber =
        MediaStateSubscriber(
            mediaControlCenter,
            mediaSessionListener,
            accessorySettingsHandler,
            context,
            logger,
            componentName,
            mediaControlMonitor,
            notificationListenerPermissionsSupplier,
            { playbackStatus -> getAccessoryPlayStatus(playbackStatus) }
        )

    /**
     * Besides mapping the code, each branch reports an UPDATE_PLAYBACK_STATE event for one
     * operation, which is the end pair of that operation's default timer in MediaControlMonitor;
     * for example, STATE_BUFFERING reports PAUSE and returns MEDIA_PLAY_STATUS_PAUSED.
     */
    private fun getAccessoryPlayStatus(playbackState: Int): PlayStatus {
        // This local logger shadows the logger property and is rebuilt on every call.
        val logger = ScopedLogger(logger, MEDIA_CONTROL_LOG_TAG, "playBackStatusTransfer")
        logger.info(
            "Transfer system playback status $playbackState to accessory's media " +
                "playStatus")
        return when (playbackState) {
            PlaybackState.STATE_PAUSED, PlaybackState.STATE_BUFFERING, PlaybackState.STATE_CONNECTING -> {
                mediaControlMonitor.onMediaEvent(
                    MediaOperation.PAUSE, MediaEvent.UPDATE_PLAYBACK_STATE)
                PlayStatus.MEDIA_PLAY_STATUS_PAUSED
            }
            PlaybackState.STATE_PLAYING -> {
                mediaControlMonitor.onMediaEvent(
                    MediaOperation.PLAY, MediaEvent.UPDATE_PLAYBACK_STATE)
                PlayStatus.MEDIA_PLAY_STATUS_PLAYING
            }
            // Seeking forward and skipping to the next item both count as NEXT for the monitor.
            PlaybackState.STATE_FAST_FORWARDING, PlaybackState.STATE_SKIPPING_TO_NEXT -> {
                mediaControlMonitor.onMediaEvent(
                    MediaOperation.NEXT, MediaEvent.UPDATE_PLAYBACK_STATE)
                PlayStatus.MEDIA_PLAY_STATUS_FWD_SEEK
            }
            PlaybackState.STATE_REWINDING, PlaybackState.STATE_SKIPPING_TO_PREVIOUS -> {
                mediaControlMonitor.onMediaEvent(
                    MediaOperation.PREVIOUS, MediaEvent.UPDATE_PLAYBACK_STATE)
                PlayStatus.MEDIA_PLAY_STATUS_REV_SEEK
            }
            // An error is charged to every operation, not just one, because the system state does
            // not say which command failed.
            PlaybackState.STATE_ERROR -> {
                publishErrorEventForMediaOperations()
                PlayStatus.MEDIA_PLAY_STATUS_ERROR
            }
            // STOPPED and any unlisted code send no monitor event.
            PlaybackState.STATE_STOPPED -> {
                PlayStatus.MEDIA_PLAY_STATUS_STOPPED
            }
            else -> PlayStatus.MEDIA_PLAY_STATUS_UNKNOWN
        }
    }

    /**
     * The monitor skips this for any operation whose latest event is already ERROR, so repeated
     * error states add no metrics.
     */
    private fun publishErrorEventForMediaOperations() =
        MediaOperation.values().forEach {
            mediaControlMonitor.onMediaEvent(it, MediaEvent.ERROR)
        }
}
