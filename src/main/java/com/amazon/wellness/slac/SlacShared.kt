/*
 * Holds the process-wide Slac components. initialize builds a fresh MessageBus inside
 * SlacMessageBusManager, creates both device handlers, wires BiometricDataManager to the
 * stored-accessory and live heart-rate channels, and creates service metrics. The device handlers
 * sit in private nullable fields behind getters that throw until initialize has run, so initialize
 * must be called before they are read.
 */
package com.amazon.wellness.slac

import android.content.Context
import android.os.SystemClock
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.slac.devices.DeviceDataHandler
import com.amazon.wellness.slac.devices.DeviceStatusDataHandler
import com.amazon.wellness.slac.workout.BiometricDataManager

private const val NOT_INITIALIZED_ERR = "Shared Slac instance has not been initialized!"
private const val LOG_TAG = "Slac"
private const val SUBTAG = "[SlacShared]"

/**
 * Shared Member variables.
 */
object SlacShared {
    /**
     * Publicly settable and not routed through getInitializedMember, so readers see null before
     * initialize rather than an exception.
     */
    var biometricDataManager: BiometricDataManager? = null
    var serviceMetrics: ServiceMetrics? = null
        private set

    val timeProvider: TimeProvider = { SystemClock.elapsedRealtime() }

    private val metricOptions = MetricOptions(false)

    /**
     * No guard here, unlike the React Native holder: each call replaces every member and creates a
     * new bus, so objects still holding earlier channels stay on the old bus.
     */
    fun initialize(context: Context) {
        AxleLog.info(LOG_TAG, "$SUBTAG Initializing shared Slac instances.")
        val messageBusManager = SlacMessageBusManager(MessageBus())
        deviceStatusDataHandlerOrNull = DeviceStatusDataHandler(context)
        deviceDataHandlerOrNull = DeviceDataHandler(context)
        biometricDataManager = BiometricDataManager(
            messageBusManager.getStoredAccessoryRequestChannel,
            messageBusManager.getStoredAccessoryResponseChannel,
            messageBusManager.liveHeartRateAgeRequestChannel,
            messageBusManager.liveHeartRateAgeResponseChannel
        )
        serviceMetrics = createServiceMetrics(context, "Axle.Android.Slac", metricOptions)
    }

    private var deviceStatusDataHandlerOrNull: DeviceStatusDataHandler? = null
    private var deviceDataHandlerOrNull: DeviceDataHandler? = null

    val deviceStatusDataHandler
        get() = getInitializedMember(deviceStatusDataHandlerOrNull)

    val deviceDataHandler
        get() = getInitializedMember(deviceDataHandlerOrNull)

    /**
     * Returns the member when it is non-null and logs each successful access; a null member means
     * initialize has not run and raises IllegalStateException.
     */
    private fun <T : Any> getInitializedMember(member: T?): T =
        (member ?: throw IllegalStateException(NOT_INITIALIZED_ERR)).also {
            AxleLog.info(
                LOG_TAG,
                "$SUBTAG Shared Slac instance exists!."
            )
        }
}
