package com.amazon.wellness.playback.devices

import android.content.Context
import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusListener
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.common.PlaybackConstants.CLOUD_LOG_TAG as TAG_CLOUD_LOGS
import com.amazon.wellness.playback.common.PlaybackConstants.LOG_TAG as TAG
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.playback.overlays.dataModel.BandStatus

private const val METRIC_SERVICE_NAME = "Axle.Android.MediaPlayer"

private const val SUBTAG = "[DeviceStatusDataHandler]"

/**
 * Handler class for device status updates.
 *
 * @constructor
 * @param context Context for metrics object
 * @param metrics Optional parameter for metrics object
 */
class DeviceStatusDataHandler(
    context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, METRIC_SERVICE_NAME)
) : AccessorySessionStatusListener {
    /**
     * A plain HashSet guarded by its own lock; subscribe and notifyAll can run on different threads,
     * so notifyAll iterates over a copy.
     */
    val listeners = HashSet<DeviceBandStatusUpdateEventListener>()

    var lastUpdatedBandStatus: BandStatus? = null
        private set

    /**
     * Handle new accessory session status.
     *
     * @param accessorySessionStatus The accessory session status object
     */
    override suspend fun onAccessorySessionStatus(accessorySessionStatus: AccessorySessionStatus) {
        AxleLog.info(
            TAG, "$SUBTAG Getting band status from accessory session status listener: " +
                "${accessorySessionStatus.sessionStatus}"
        )

        val sessionStatus = accessorySessionStatus.sessionStatus
        try {
            // A failure here or in a listener is logged and swallowed so the suspending status
            // callback never rethrows to its caller.
            updateBandStatus(sessionStatus)
            // Every status is sent as an event, even when the band status is the same as before.
            notifyAll(mapUpdateToDeviceBandStatusUpdateEvent(lastUpdatedBandStatus))
        } catch (e: Exception) {
            AxleLog.error(TAG_CLOUD_LOGS, "$SUBTAG Failed to update band status! ${e.message}")
        }
        AxleLog.debug(TAG, "$SUBTAG Band status updated! Updated band status is: $lastUpdatedBandStatus")
    }

    /**
     * Update band status variable.
     *
     * @param sessionStatus The session status object
     */
    private fun updateBandStatus(
        sessionStatus: SessionStatus
    ) {
        // Only CONNECTED_AND_HEALTHY counts as connected; every other session status, including
        // ones added later, maps to DISCONNECTED.
        lastUpdatedBandStatus = when (sessionStatus) {
            SessionStatus.CONNECTED_AND_HEALTHY -> BandStatus.CONNECTED
            else -> BandStatus.DISCONNECTED
        }
        AxleLog.debug(TAG, "$SUBTAG Updated last available band status to: $lastUpdatedBandStatus")
    }

    fun mapUpdateToDeviceBandStatusUpdateEvent(update: BandStatus?): DeviceBandStatusUpdateEvent =
        DeviceBandStatusUpdateEvent.DeviceBandStatusEvent(
            bandStatus = update
        )

    /**
     * Add the listener for utilization of this listener in generating workout overlays.
     * @param listener listener object added
     */
    fun subscribe(listener: DeviceBandStatusUpdateEventListener): () -> Unit {
        AxleLog.debug(TAG, "$SUBTAG New device status listener subscribed")
        synchronized(listeners) { listeners.add(listener) }
        // Calling the returned function unsubscribes; it is harmless to call more than once.
        return { synchronized(listeners) { listeners.remove(listener) } }
    }

    // Notify all callbacks on a given event
    fun notifyAll(event: DeviceBandStatusUpdateEvent) {
        synchronized(listeners) { listeners.toList() }.forEach {
            AxleLog.debug(TAG, "$SUBTAG Notifying subscribed band status listeners of new updates event $event")
            it.onUpdate(event)
        }
    }
}
