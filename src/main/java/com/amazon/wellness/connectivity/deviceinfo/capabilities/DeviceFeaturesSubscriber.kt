package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.repositories.device.DeviceFeatures
import com.amazon.wellness.connectivity.DeviceCapability
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.subscribeOnContextSingle
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A subscriber on accessory connection which will synchronize device capabilities to the
 * [deviceCapabilityStore]
 *
 * @property deviceCapabilityStore the capability store to synchronize capabilities to
 * @property deviceInformationProvider the device information provider
 * @property logger library logger
 * @property metrics library metrics provider
 * @property coroutineContext the context in which the sync operation will be performed
 */
class DeviceFeaturesSubscriber @JvmOverloads constructor(
    private val deviceCapabilityStore: DeviceCapabilityStore,
    private val deviceInformationProvider: DeviceInformationProvider,
    logger: Logger,
    metrics: Metrics,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : Subscriber {

    private val logger: ScopedLogger = ScopedLogger(logger, "DeviceCapabilities", "DeviceFeaturesSubscriber")
    private val metrics: ServiceMetrics = ServiceMetrics(metrics, "DeviceFeaturesSubscriber")

    override fun onSubscribe(
        accessory: Accessory,
        session: AccessorySession
    ): () -> Unit {
        // The work runs on GlobalScope, so it is not tied to any caller scope; it ends only when
        // it finishes or when the returned callback cancels it.
        val job = GlobalScope.launch(coroutineContext) {
            try {
                val metricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, "ReplaceDeviceCapabilities")
                try {
                    val key_time = "Time"
                    val start = Date().time
                    try {
                        val key_successRate = "SuccessRate"
                        var key_error: String? = null
                        try {
                            logger.debug("Replacing device capabilities for ${accessoryRedactedName()}")
                            // The query times out after 15 seconds, which fails this sync through
                            // the error path rather than waiting on the accessory.
                            val enabledDeviceFeatures = subscribeOnContextSingle(coroutineContext) {
                                session.deviceRepositoryV2.queryDeviceFeatures()
                                    .timeout(
                                        DEVICE_FEATURES_REQUEST_TIMEOUT_IN_SECONDS,
                                        TimeUnit.SECONDS
                                    )
                            }

                            val capabilities = computeReplacementCapabilities(enabledDeviceFeatures)
                            logger.info("Computed replacement capabilities of $capabilities")

                            // device information must be in the provider before we attempt capability storage
                            val deviceInfo = deviceInformationProvider.getDeviceInformation(session)
                            if (deviceInfo != null) {
                                val device = CapabilityAwareDevice(deviceInfo.deviceType, deviceInfo.serialNumber)
                                deviceCapabilityStore.replaceCapabilities(device, capabilities)
                            } else {
                                logger.warn("Device information must be available to replace capabilities")
                            }
                        } catch (t: Throwable) {
                            // The class name of the failure becomes its own counter, for example
                            // "Error.TimeoutException", plus a combined
                            // "SuccessRate.Error.TimeoutException" counter, so failures are split
                            // by type.
                            key_error = "Error." + t.javaClass.simpleName
                            // Rethrown so the outer catch still logs it; the finally block has
                            // already seen key_error set.
                            throw t
                        } finally {
                            if (key_error == null) {
                                // A missing device information record still counts as a success
                                // here, since it only logs a warning.
                                metricEvent.addCounter(key_successRate, 1.0)
                            } else {
                                metricEvent.addCounter(key_successRate, 0.0)
                                metricEvent.addCounter(key_error, 1.0)
                                metricEvent.addCounter("$key_successRate.$key_error", 1.0)
                            }
                        }
                    } finally {
                        // Elapsed time is recorded in milliseconds on both success and failure
                        // paths.
                        metricEvent.addTimer(key_time, Date().time - start)
                    }
                } finally {
                    // The event is always recorded, even if the sync threw, so every attempt
                    // produces one metric.
                    metrics.metrics.recordMetric(metricEvent, null)
                }
            } catch (e: Exception) {
                logger.error("Failed to replace device capabilities for ${accessoryRedactedName()}", e)
            }
        }

        // Calling the returned function cancels the sync; a cancellation surfaces inside the block
        // as an exception, is recorded as an error metric, and is then caught and logged below.
        return {
            job.cancel()
        }
    }

    companion object {
        private const val DEVICE_FEATURES_REQUEST_TIMEOUT_IN_SECONDS = 15L

        /**
         * Computes a corresponding map of device capabilities to booleans given the enabled
         * feature list.
         *
         * For any known device features that are not in the enabled features list, declares all
         * associated capabilities as `false`.
         */
        internal fun computeReplacementCapabilities(
            enabledDeviceFeatures: DeviceFeatures
        ): Map<DeviceCapability, Boolean> =
            KnownDeviceFeature.values()
                .flatMap { knownDeviceFeature ->
                    // each known device feature declares all of the capabilities it holds, so lets find
                    //  info on those capabilities
                    knownDeviceFeature.capabilities.flatMap { capability ->
                        val feature = enabledDeviceFeatures.features.firstOrNull { it.id == knownDeviceFeature.id }
                        // Presence of the feature ID alone decides the value, so every capability
                        // of a known feature that the device did not report is stored as false
                        // rather than left out.
                        val featureCapability = capability to (feature != null)

                        // now build out any capabilities implied by the presence of the feature
                        //  IDs in the sub-feature list.
                        val subFeatureMap = knownDeviceFeature.subFeaturesFor(capability)
                        val subFeatureCapabilities: List<Pair<DeviceCapability, Boolean>> =
                            subFeatureMap.map { (deviceCapability, deviceSubFeatureId) ->
                                val subFeatureExists =
                                    feature?.subFeatures?.any { it.id == deviceSubFeatureId } ?: false
                                deviceCapability to subFeatureExists
                            }

                        // A feature entry yields its own capability plus one per sub-feature;
                        // toMap keeps the last pair for a repeated capability, so a later known
                        // feature or sub-feature entry overrides an earlier one.
                        listOf(featureCapability).plus(subFeatureCapabilities)
                    }
                }.toMap()
    }
}
