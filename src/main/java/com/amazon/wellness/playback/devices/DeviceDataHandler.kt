/*
 * Turns device information reports into battery-percentage and wrist-presence events for
 * subscribed listeners. onNext takes the first entry of each incoming set and queues its
 * processing on one coroutine dispatcher. There, updateDeviceInformation validates the battery
 * data and stores the last level and presence, notifyAll sends both to every listener, and a
 * success or failure count metric is emitted. The stored values are written only inside that
 * queued work, and the listener set is guarded by locking on itself.
 */
package com.amazon.wellness.playback.devices

import android.content.Context
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.common.PlaybackConstants.CLOUD_LOG_TAG as TAG_CLOUD_LOGS
import com.amazon.wellness.playback.common.PlaybackConstants.LOG_TAG as TAG
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.amazon.wellness.playback.utils.asWristState
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

// Subtag for logging
private const val SUBTAG = "[DeviceDataHandler]"

const val updateDeviceInformationEventMetricMethodName = "deviceInformationListener.updateDeviceInformationEvent"

class DeviceDataHandler(
    context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, "Axle.WorkoutOverlays"),
    private val dispatcher: CoroutineDispatcher? = null
) : DeviceInformationEventListener {

    /**
     * Created on first use; when no dispatcher is injected, a new single-thread executor
     * serializes every update so the last-updated fields are only touched, and listeners only
     * notified, from that one thread.
     */
    private val singleThreadedContext by lazy {
        dispatcher ?: Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Every access in this class happens while synchronized on the set itself.
     */
    val listeners = HashSet<DeviceDataUpdateEventListener>()

    /**
     * Last updated device battery level.
     */
    var lastUpdatedBatteryLevel: Double? = null
        private set

    /**
     * Last updated device presence.
     */
    var lastUpdatedDevicePresence: WristState? = null
        private set

    /**
     * Handle new device information sets
     *
     * @param deviceInformationSet set of device information
     */
    override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
        AxleLog.debug(
            TAG,
            "$SUBTAG Receiving device information updates. " +
                "Current battery level is: $lastUpdatedBatteryLevel and device presence is $lastUpdatedDevicePresence"
        )

        // An empty set does nothing; for a larger set only the first element in iteration order is
        // processed.
        deviceInformationSet.firstOrNull()?.let { deviceInformation ->
            GlobalScope.launch(singleThreadedContext) {
                try {
                    updateDeviceInformation(deviceInformation)
                    // Both current values are sent even if only one changed, and the level is
                    // truncated toward zero, e.g. 66.67 becomes 66.
                    notifyAll(
                        DeviceDataUpdateEvent.DeviceDataEvent(
                            batteryLevel = lastUpdatedBatteryLevel?.toInt(), presence = lastUpdatedDevicePresence
                        )
                    )
                    metrics.emitCountMetric(updateDeviceInformationEventMetricMethodName, 1.0, "SuccessRate")
                } catch (e: Exception) {
                    AxleLog.error(
                        TAG_CLOUD_LOGS,
                        "$SUBTAG Failed to update device information data! ${e.message}"
                    )
                    metrics.emitCountMetric(updateDeviceInformationEventMetricMethodName, 0.0, "SuccessRate")
                }
                // Runs after both branches, so after a failure it logs the values left from the
                // last successful update.
                AxleLog.debug(
                    TAG,
                    "$SUBTAG Battery level updated to $lastUpdatedBatteryLevel and " +
                        "device presence updated to $lastUpdatedDevicePresence"
                )
            }
        }
    }

    override fun onError(error: Throwable) {
        AxleLog.error(TAG_CLOUD_LOGS, "$SUBTAG Error in device information listener")
    }

    /**
     * Set new device information
     *
     * @param deviceInformation device information object
     */
    private fun updateDeviceInformation(
        deviceInformation: Device.DeviceInformation
    ) {
        // Set the battery level
        val scale = deviceInformation.battery.scale
        // Rejected before the division at the level assignment, which would otherwise yield
        // Infinity or NaN.
        if (scale == 0) {
            AxleLog.error(
                TAG_CLOUD_LOGS,
                "$SUBTAG Received device information with zero battery scale -- ignoring."
            )
            // The throw lets onNext's catch record a failure; neither field changes and no
            // listener is notified.
            throw Exception("Zero battery scale")
        }

        val level = deviceInformation.battery.level
        // Checked before any assignment, so an UNKNOWN status also leaves the previous level and
        // presence untouched.
        if (deviceInformation.battery.status == Device.DeviceBattery.Status.UNKNOWN) {
            AxleLog.error(
                TAG_CLOUD_LOGS,
                "$SUBTAG Received device information with UNKNOWN battery status -- ignoring."
            )
            throw Exception("Unknown battery status")
        }
        // Level as a percentage of scale computed in Double, e.g. level 3 with scale 4 gives 75.0.
        lastUpdatedBatteryLevel = (level.toDouble()) / scale * 100
        AxleLog.debug(TAG, "$SUBTAG Updated last available battery level to: $lastUpdatedBatteryLevel")

        // Set the presence
        val presence = deviceInformation.status.presence
        // Presence is set only after the battery checks pass, so both fields come from the same
        // report.
        lastUpdatedDevicePresence = presence.asWristState()
        AxleLog.debug(TAG, "$SUBTAG Updated last available device presence to: $lastUpdatedDevicePresence")
    }

    /**
     * Add the listener for utilization of this listener in generating workout overlays
     * @param listener listener object added
     */
    fun subscribe(listener: DeviceDataUpdateEventListener): () -> Unit {
        AxleLog.debug(TAG, "$SUBTAG New device data update listener subscribed")
        // HashSet ignores a listener already present by equals, so subscribing twice still gives
        // one callback per event.
        synchronized(listeners) { listeners.add(listener) }
        // The returned function removes the listener under the same lock; calling it again does
        // nothing further.
        return { synchronized(listeners) { listeners.remove(listener) } }
    }

    // Notify all callbacks on a given event
    fun notifyAll(event: DeviceDataUpdateEvent) {
        // Copies under the lock and calls listeners outside it, so a callback can subscribe or
        // unsubscribe without a ConcurrentModificationException.
        synchronized(listeners) { listeners.toList() }.forEach {
            AxleLog.debug(TAG, "$SUBTAG Notifying subscribed device data listeners of new updates event $event")
            it.onUpdate(event)
        }
    }
}
