/*
 * Adds the attributes of the first active accessory session to counter and timer metrics, then
 * passes them to a wrapped recorder. If a call's attributes lack a device_type_id key, a coroutine
 * on the recorder context looks up the session on the accessory context. It then asks the device
 * information provider for details and forwards the metric with the resulting map, or with null.
 * Calls whose attributes already carry that key skip the lookup and are forwarded at once.
 */
package com.amazon.wellness.connectivity.metrics

import com.amazon.alexa.accessory.Accessories
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.providers.ConnectivityDeviceInformationProvider
import com.amazon.wellness.platform.buildinfo.BuildInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Adds the connected accessory's device attributes to metrics before forwarding them to [metricsRecorder] */
class AccessoryBoundMetricsRecorder(
    private val metricsRecorder: ConnectivityMetricsRecorder,
    private val deviceInformationProvider: ConnectivityDeviceInformationProvider,
    private val accessories: Accessories,
    private val logger: Logger,
    private val accessoryCoroutineContext: CoroutineContext = Dispatchers.Main,
    private val recorderCoroutineContext: CoroutineContext = Dispatchers.Default,
    val isStoreBuild: () -> Boolean = { BuildInfo.current().isStoreBuild }
) : MetricsRecorder {
    // Returns null, after logging, when no session is active, when the first session is
    // disconnected, when the provider returns null or when any step throws; otherwise returns the
    // map built by PmetAttributes.
    suspend fun getAttributes(): Map<String, String>? {
        // Only the first active session is read, and the read runs on accessoryCoroutineContext,
        // which defaults to Dispatchers.Main.
        val accessorySession =
            withContext(accessoryCoroutineContext) { this@AccessoryBoundMetricsRecorder.accessories.activeSessions.firstOrNull() }
                ?: run {
                    logger.info("AccessoryBoundMetricsRecorder", "No active accessorySession found")
                    return null
                }
        if (!accessorySession.isConnected) {
            logger.info("AccessoryBoundMetricsRecorder", "Session is not connected")
            return null
        }
        // The outer catch handles exceptions from getDeviceInformation itself; the inner catch
        // handles those thrown while building the attribute map.
        try {
            deviceInformationProvider
                .getDeviceInformation(accessorySession)
                ?.let { deviceInformation ->
                    try {
                        // For example, when isStoreBuild returns true the result holds only
                        // device_type_id; otherwise it also holds deviceDSN with the serial
                        // number.
                        return PmetAttributes(
                            deviceInformation.deviceType,
                            // The serial number is left out of store builds
                            accessoryIdentifier =
                                if (isStoreBuild()) null else deviceInformation.serialNumber
                        ).map
                    } catch (e: Exception) {
                        logger.error(
                            "AccessoryBoundMetricsRecorder",
                            "Error obtaining detailed device information for metrics after we got DeviceInformation"
                        )
                        return null
                    }
                }
                ?: run {
                    logger.error(
                        "AccessoryBoundMetricsRecorder",
                        "Error obtaining device information"
                    )
                    return null
                }
        } catch (e: Exception) {
            logger.error("AccessoryBoundMetricsRecorder", "Failed to get device information", e)
            return null
        }
    }

    override fun recordCounter(
        methodName: String,
        metricName: String,
        metricValue: Double,
        attributes: Map<String, String>?
    ) {
        // A device_type_id key marks attributes as already enriched. Without it, the caller's
        // attributes are replaced, not merged, by whatever getAttributes returns, and this call
        // returns before the metric is recorded.
        if (attributes == null || attributes.containsKey("device_type_id").not()) {
            @Suppress("DeferredResultUnused")
            GlobalScope.launch(recorderCoroutineContext) {
                this@AccessoryBoundMetricsRecorder.metricsRecorder.recordCounter(
                    methodName,
                    metricName,
                    metricValue,
                    getAttributes()
                )
            }
        } else {
            // Already-enriched attributes are forwarded synchronously on the calling thread.
            metricsRecorder.recordCounter(methodName, metricName, metricValue, attributes)
        }
    }

    override fun recordTimer(
        methodName: String,
        metricName: String,
        metricValue: Double,
        attributes: Map<String, String>?
    ) {
        // Same rule as recordCounter: a missing device_type_id starts an asynchronous lookup, and
        // its result, possibly null, replaces the given attributes.
        if (attributes == null || attributes.containsKey("device_type_id").not()) {
            @Suppress("DeferredResultUnused")
            GlobalScope.launch(recorderCoroutineContext) {
                this@AccessoryBoundMetricsRecorder.metricsRecorder.recordTimer(
                    methodName,
                    metricName,
                    metricValue,
                    getAttributes()
                )
            }
        } else {
            metricsRecorder.recordTimer(methodName, metricName, metricValue, attributes)
        }
    }

    private data class PmetAttributes(
        val accessoryType: String,
        val accessoryIdentifier: String?
    ) {
        /**
         * deviceDSN is added only when accessoryIdentifier is non-null, so the map has one or two
         * entries.
         */
        val map: Map<String, String>
            get() = accessoryIdentifier?.let {
                mapOf("device_type_id" to accessoryType, "deviceDSN" to it)
            } ?: mapOf("device_type_id" to accessoryType)
    }
}
