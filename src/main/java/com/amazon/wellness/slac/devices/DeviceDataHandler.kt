package com.amazon.wellness.slac.devices

import android.content.Context
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.SlacShared
import java.util.HashSet
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

private const val LOG_TAG = "Slac"

// Subtag is used to have more descriptive and searchable tags on the logcat
private const val SUBTAG = "[SlacDeviceDataHandler]"

// Receives device battery and presence data
class DeviceDataHandler(
    context: Context,
    private val metrics: ServiceMetrics? = SlacShared.serviceMetrics,
    private val dispatcher: CoroutineDispatcher? = null
) : DeviceInformationEventListener {

    /* Serial dispatcher provides consistency for data updates so that we can avoid concurrency */
    private val singleThreadedContext: CoroutineContext by lazy {
        // Falls back to a dedicated single-thread executor so updates and notifications run one at
        // a time in arrival order.
        dispatcher ?: Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    // List of notifiable components that is subscribed to updates in the information provided by the device
    val listeners = HashSet<DeviceDataUpdateEventListener>()

    /* Last recorded device battery level */
    var lastUpdatedBatteryLevel: Double? = null
        private set

    /* Current device presence status on wrist information */
    var lastUpdatedDevicePresence: WristState? = null
        private set

    override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
        AxleLog.debug(LOG_TAG, "$SUBTAG Receiving device information updates. Current battery level is: $lastUpdatedBatteryLevel and device presence is $lastUpdatedDevicePresence")

        /* We might receive a set of device info updates, only the first one is used */
        deviceInformationSet.firstOrNull()?.let { deviceInformation ->
            GlobalScope.launch(singleThreadedContext) {
                // Any failure in updating or notifying is caught here, so one bad update never
                // stops later launches on this dispatcher.
                try {
                    updateDeviceInformation(deviceInformation)
                    // Notification happens only after a successful update, and it carries the
                    // stored values rather than the raw input.
                    notifyAll(
                        DeviceDataUpdateEvent.DeviceDataEvent(
                            lastUpdatedBatteryLevel?.toInt(),
                            lastUpdatedDevicePresence
                        )
                    )

                    metrics?.let { serviceMetrics ->
                        val metricsClient = serviceMetrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            serviceMetrics.serviceName,
                            "deviceInformationListener.updateDeviceInformationEvent"
                        )
                        try {
                            // A count of 1 marks success; the failure path records 0 under the
                            // same event name so the rate can be derived.
                            event.addCounter("Success", 1.0)
                        } finally {
                            // Recording sits in finally so the event is still sent even if adding
                            // the counter throws.
                            metricsClient.recordMetric(event, null)
                        }
                    }
                } catch (e: Exception) {
                    AxleLog.error(LOG_TAG, "$SUBTAG Failed to update device information data! ${e.message}")

                    /*
                     * Given information may not always be available and may result to exceptions
                     * Keep track of how often this happens
                     */
                    metrics?.let { serviceMetrics ->
                        val metricsClient = serviceMetrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            serviceMetrics.serviceName,
                            "deviceInformationListener.updateDeviceInformationEvent"
                        )
                        try {
                            // A failed update, including a zero scale or UNKNOWN status, counts as
                            // 0 here.
                            event.addCounter("Success", 0.0)
                        } finally {
                            metricsClient.recordMetric(event, null)
                        }
                    }
                }

                // Logged after both paths, so on failure this shows the unchanged previous values.
                AxleLog.debug(LOG_TAG, "$SUBTAG Battery level updated to $lastUpdatedBatteryLevel and device presence updated to $lastUpdatedDevicePresence")
            }
        }
    }

    /**
     * The error is only logged; stored values and listeners are left as they were.
     */
    override fun onError(error: Throwable) {
        AxleLog.error(LOG_TAG, "$SUBTAG Error in device information listener")
    }

    private fun updateDeviceInformation(deviceInformation: Device.DeviceInformation) {
        val maxBatteryLevel = deviceInformation.battery.scale
        // A zero scale would make the percentage division yield infinity or NaN, so the update is
        // rejected before any state changes.
        if (maxBatteryLevel == 0) {
            AxleLog.error(LOG_TAG, "$SUBTAG Received device information with zero battery scale -- ignoring.")
            throw Exception("Zero battery scale")
        }

        val batteryLevel = deviceInformation.battery.level
        // An UNKNOWN status aborts before either stored value is written, so battery and presence
        // stay at their previous readings.
        if (deviceInformation.battery.status == Device.DeviceBattery.Status.UNKNOWN) {
            AxleLog.error(LOG_TAG, "$SUBTAG Received device information with UNKNOWN battery status -- ignoring.")
            throw Exception("Unknown battery status")
        }

        /* Got valid battery level data */
        lastUpdatedBatteryLevel = (batteryLevel.toDouble() / maxBatteryLevel) * 100
        AxleLog.debug(LOG_TAG, "$SUBTAG Updated last available battery level to: $lastUpdatedBatteryLevel")

        val devicePresence = deviceInformation.status.presence
        lastUpdatedDevicePresence = devicePresence.asWristState()
        AxleLog.debug(LOG_TAG, "$SUBTAG Updated last available device presence to: $lastUpdatedDevicePresence")
    }

    // Subscribe a device data update callback; the returned function unsubscribes it
    fun subscribe(listener: DeviceDataUpdateEventListener): () -> Unit {
        AxleLog.debug(LOG_TAG, "$SUBTAG New device data update listener subscribed")
        // HashSet ignores duplicate subscriptions; the set is guarded by its own lock and
        // notifyAll iterates over a copy, so subscribing while it notifies is safe.
        synchronized(listeners) { listeners.add(listener) }
        return {
            synchronized(listeners) { listeners.remove(listener) }
        }
    }

    // Notifies every subscribed listener of the given event
    fun notifyAll(event: DeviceDataUpdateEvent) {
        // Listeners are called synchronously in set order, with no ordering guarantee between
        // them.
        for (listener in synchronized(listeners) { listeners.toList() }) {
            AxleLog.debug(LOG_TAG, "$SUBTAG Notifying subscribed device data listeners of new updates event $event")
            listener.onUpdate(event)
        }
    }

    // Converts device presence status into internal wrist status
    fun Device.DevicePresence.asWristState(): WristState {
        // Both inactive and accessible map to off wrist; any other presence value maps to UNKNOWN.
        return when (this) {
            // Device state received when watch is on wrist
            Device.DevicePresence.DEVICE_PRESENCE_ACTIVE -> WristState.ON_WRIST

            // Received when watch is off wrist
            Device.DevicePresence.DEVICE_PRESENCE_INACTIVE,
            Device.DevicePresence.DEVICE_PRESENCE_ACCESSIBLE -> WristState.OFF_WRIST
            else -> WristState.UNKNOWN
        }
    }
}
