/*
 * Decides when an accessory should sync next, using the smart-sync schedules from remote
 * configuration. getNextSyncInterval first finds the accessory's device type through its session
 * and device information. It then checks that type against the remotely supplied list of supported
 * device types. If either that check or the overall Alexa opt-in status is true, the configured
 * schedules are converted to local ones and asked for the interval from the sync start time;
 * otherwise no interval is given. Each step records 0/1 counters under one service name, so
 * averaging them yields success and error rates.
 */
package com.amazon.wellness.connectivity.smartSync

import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.alexa.AlexaStateStore
import com.amazon.wellness.connectivity.configuration.ConnectivityRemoteConfigurationProvider
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlinx.coroutines.Deferred

/**
 * Provides the next sync interval from the remotely configured smart sync schedules.
 */
class RemoteConfigurationNextSyncIntervalProvider(
    private val remoteConfigurationProvider: ConnectivityRemoteConfigurationProvider,
    private val alexaStateStore: Deferred<AlexaStateStore>,
    private val sessionProvider: SessionProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val supportedSmartSyncDeviceSupplier: RemoteSupportedDeviceSupplier,
    coreMetrics: Metrics,
    logger: Logger,
    private val timeSinceMidnightProvider: (epochMillis: Long) -> Long = ::getTimeSinceMidnight
) : NextSyncIntervalProvider {
    private companion object {
        private const val LOG_TAG = "NextSyncIntervalProvider"
        private const val SCOPED_PREFIX = "RemoteConfigNextSyncIntervalProvider"
        private const val SERVICE_NAME = "RemoteConfigNextSyncIntervalProvider"

        private object MethodName {
            const val GET_NEXT_SYNC_INTERVAL = "getNextSyncInterval"
            const val GET_ACTIVE_DEVICE_RATE = "determineActiveDeviceTypeSuccess"
            const val OPTED_IN_DEVICE_RATE = "optedInDevice"
            const val DETERMINE_DEVICE_OPT_IN_ERROR_RATE = "determineDeviceOptInError"
        }
        private object MetricName {
            const val COUNT = "Count"
        }
    }
    /**
     * isActiveDeviceOptedIn reaches through this wrapper to its underlying metrics and serviceName
     * to record events without decorate.
     */
    private val metrics: ServiceMetrics = ServiceMetrics(coreMetrics, SERVICE_NAME)
    private val logger = ScopedLogger(logger, LOG_TAG, SCOPED_PREFIX)

    override suspend fun getNextSyncInterval(
        accessory: Accessory,
        syncStartTimeEpochMillis: Long
    ): NextSyncInterval {
        return metrics.decorate(MethodName.GET_NEXT_SYNC_INTERVAL) {
            val deviceType = getAccessoryDeviceType(accessory)
            val isDeviceOptedInForSmartSync = isActiveDeviceOptedIn(deviceType)
            // The device check always runs and records its metrics before the Alexa store is
            // awaited, even when Alexa opt-in alone would decide the result.
            if (alexaStateStore.await().getAlexaOptInStatus() || isDeviceOptedInForSmartSync) {
                // A missing smartSync section or schedules list becomes an empty list, so
                // SyncSchedules is built from nothing rather than failing.
                val connectivitySchedules = remoteConfigurationProvider
                    .getConnectivityConfiguration()
                    .smartSync?.schedules
                    ?: listOf()
                val schedules = SyncSchedules(connectivitySchedules.map { connectivitySchedule ->
                    connectivitySchedule.toLocalSyncSchedule()
                })
                // The decorate event (it) is passed on so schedule evaluation can add to the same
                // metric; the midnight function is injectable for tests.
                schedules.getNextSyncInterval(syncStartTimeEpochMillis, logger, it, timeSinceMidnightProvider)
            } else {
                logger.debug("User is opted out of A4H and does not have a smart sync enabled device type (deviceType:$deviceType), so not specifying a next sync interval")
                NextSyncInterval(
                    null,
                    false
                )
            }
        }
    }

    // Fetch session and grab information from the device. Return null if no session or deviceType exists in the information.
    @VisibleForTesting
    suspend fun getAccessoryDeviceType(accessory: Accessory): String? {
        return metrics.decorate(MethodName.GET_ACTIVE_DEVICE_RATE) { metricEvent ->
            val session = sessionProvider.getSession(accessory)
            // Without a session the counter records 0.0 and the lambda returns null early, so the
            // caller falls back on Alexa opt-in.
            if (session == null) {
                metricEvent.addCounter(MetricName.COUNT, 0.0)
                return@decorate null
            }
            // Any exception from the lookup is logged and treated as an unknown type instead of
            // failing the sync decision.
            val deviceInformation = try {
                deviceInformationProvider.getDeviceInformation(session)
            } catch (ex: Exception) {
                logger.error("Failed to get device information for accessory: ${accessory.name}", ex)
                null
            }
            val deviceType = deviceInformation?.run { deviceType }
            // 1.0 only when a type was found, so the metric's average is the rate of successful
            // type lookups.
            metricEvent.addCounter(MetricName.COUNT, if (deviceType != null) 1.0 else 0.0)
            deviceType
        }
    }

    // If the device type cannot be determined, fallback on the overall Alexa OptIn status.
    // Else, determine whether the device type is supported for smart sync. If not,
    // fallback on the overall Alexa OptIn status.
    @VisibleForTesting
    suspend fun isActiveDeviceOptedIn(deviceTypeMaybe: String?): Boolean {
        // Both flags start false, so a supplier failure leaves the device counted as not opted in.
        var isDeviceOptedInForSmartSync = false
        var overAllAlexaOptInIsRequired = false
        // A null type is passed to contains as-is; it matches only if the supported list itself
        // holds null.
        try {
            // Get supported device types
            isDeviceOptedInForSmartSync = supportedSmartSyncDeviceSupplier.getSupportedDevicesTypes().contains(deviceTypeMaybe)
        } catch (ex: Exception) {
            logger.error("Failed to determine if active device type is supported for smart sync. Deferring to A4H opt in.", ex)
            // This flag feeds only the error metric; the returned value stays false, leaving the
            // decision to Alexa opt-in.
            overAllAlexaOptInIsRequired = true
        }
        val optedInDeviceEvent = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.OPTED_IN_DEVICE_RATE)
        // The finally block records the event even if addCounter throws.
        try {
            optedInDeviceEvent.addCounter(MetricName.COUNT, if (isDeviceOptedInForSmartSync) 1.0 else 0.0)
        } finally {
            metrics.metrics.recordMetric(optedInDeviceEvent, null)
        }
        val optInErrorEvent = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DETERMINE_DEVICE_OPT_IN_ERROR_RATE)
        try {
            // 1.0 only when the supplier threw, giving the rate of failed support lookups.
            optInErrorEvent.addCounter(MetricName.COUNT, if (overAllAlexaOptInIsRequired) 1.0 else 0.0)
        } finally {
            metrics.metrics.recordMetric(optInErrorEvent, null)
        }
        return isDeviceOptedInForSmartSync
    }
}
