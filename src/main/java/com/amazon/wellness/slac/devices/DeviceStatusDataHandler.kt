package com.amazon.wellness.slac.devices

import android.content.Context

import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusListener
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.SlacShared

private const val LOG_TAG = "Slac"
private const val SUBTAG = "[SlacDeviceStatusDataHandler]"

/**
 * Handles the device Status data from the AccessorySessionStatusListener and event subscriber logic
 */
class DeviceStatusDataHandler(
    context: Context,
    private val metrics: ServiceMetrics? = SlacShared.serviceMetrics
) : AccessorySessionStatusListener {

    /**
     * Stays null until the first session status arrives; only updateBandStatus sets it.
     */
    var lastUpdatedBandStatus: BandStatus? = null
        private set

    /**
     * Update the latest band status update from the AccessorySessionStatus data and invoke
     * any subscribed listeners with the DeviceBandStatusUpdateEvent
     */
    override suspend fun onAccessorySessionStatus(
        accessorySessionStatus: AccessorySessionStatus
    ) {
        AxleLog.info(
            LOG_TAG,
            "$SUBTAG Getting band status from accessory session status listener: ${accessorySessionStatus.sessionStatus}"
        )

        // Exceptions from mapping or from any listener are caught here, not passed to the caller.
        // A listener that throws stops the rest of this notification pass.
        val error = try {
            updateBandStatus(accessorySessionStatus.sessionStatus)
            val event = mapUpdateToDeviceBandStatusUpdateEvent(lastUpdatedBandStatus)
            notifyAll(event)
            null
        } catch (exception: Exception) {
            exception
        }
        error?.let { failure ->
            AxleLog.error(LOG_TAG, "$SUBTAG Failed to update band status! ${failure.message}")
            // The metric is recorded in finally, so it is still sent if adding the counter throws.
            metrics?.run {
                val event = metrics.createMetricEvent(serviceName, "DeviceStatusDataHandler.updateBandStatus")
                try {
                    event.addCounter("Success", 0.0)
                } finally {
                    metrics.recordMetric(event, null)
                }
            }
            return
        }

        AxleLog.debug(LOG_TAG, "$SUBTAG Band status updated! Updated band status is: $lastUpdatedBandStatus" )
        metrics?.run {
            val event = metrics.createMetricEvent(serviceName, "DeviceStatusDataHandler.updateBandStatus")
            try {
                event.addCounter("Success", 1.0)
            } finally {
                metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * update the last available band status data by mapping SessionStatus of accessory to BandStatus
     */
    private fun updateBandStatus(
        sessionStatus: SessionStatus
    ) {
        // Only CONNECTED_AND_HEALTHY maps to CONNECTED. Every other session status, including any
        // added later, maps to DISCONNECTED.
        lastUpdatedBandStatus = when (sessionStatus) {
            SessionStatus.CONNECTED_AND_HEALTHY -> BandStatus.CONNECTED
            else -> BandStatus.DISCONNECTED
        }
        AxleLog.debug(LOG_TAG, "$SUBTAG Updated last available band status to: $lastUpdatedBandStatus")
    }

    /**
     * Map the update from the last available update to the same model used to communicate Updates with consuming clients
     */
    fun mapUpdateToDeviceBandStatusUpdateEvent(update: BandStatus?): DeviceBandStatusUpdateEvent {
        return DeviceBandStatusUpdateEvent.DeviceBandStatusEvent(update)
    }

    /**
     * As a HashSet, subscribing the same listener twice keeps one entry, and one unsubscribe
     * removes it. Notification order is not defined.
     */
    val listeners: HashSet<DeviceBandStatusUpdateEventListener> = hashSetOf()

    /**
     * Subscribe a listener to band status updates; the returned function unsubscribes it
     */
    fun subscribe(listener: DeviceBandStatusUpdateEventListener): () -> Unit {
        AxleLog.debug(LOG_TAG, "$SUBTAG New device status listener subscribed")
        synchronized(listeners) { listeners.add(listener) }

        // Calling the returned function again does nothing once the listener is gone.
        return {
            synchronized(listeners) { listeners.remove(listener) }
        }
    }

    /**
     * Notify all subscribers of an event passed along from the device
     */
    suspend fun notifyAll(event: DeviceBandStatusUpdateEvent) {
        // Iterates over a copy, so a listener may subscribe or unsubscribe from inside onUpdate or
        // from another thread while the update is delivered.
        for (l in synchronized(listeners) { listeners.toList() }) {
            AxleLog.debug(LOG_TAG, "$SUBTAG Notifying subscribed band status listeners of new updates event $event")
            l.onUpdate(event)
        }

    }
}
