package com.amazon.wellness.deviceintegration.transformer

import android.content.Context
import androidx.annotation.VisibleForTesting

import com.amazon.wellness.deviceintegration.DeviceIntegrationShared
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.store.DeviceInformationStore
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.util.copyWithAddedProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * Transformer used before evaluating features if those features use the deviceInfoProvider.
 */
class DeviceInformationFeatureRequestTransformer(
    context: Context,
    private val deviceInformationStore: DeviceInformationStore = DeviceIntegrationShared.deviceInformationStore,
    private val objectMapper: ObjectMapper = jacksonObjectMapper(),
    private val metrics: ServiceMetrics = createServiceMetrics(
        context,
        TAG
    )
) : FeatureRequestTransformer {

    /**
     * Transforms the FeatureGating request body by attaching DeviceIntegration device details
     * into the Devices field of that request.
     *
     * Will short circuit (return the request as is) any of these conditions:
     * - The request does not appear to be a Feature Gating request.
     * - Fetching devices from the device info store fails, or there are no devices in the store.
     * - ObjectMapper encounters issues while attaching the devices to the request.
     *
     * @param startingNode The request's Feature Gating capabilities.
     * @return The request with the Devices field added, or the exact
     * startingNode if any of the above conditions are true.
     */
    override suspend fun transform(startingNode: JsonNode): JsonNode {
        // Any exception escaping the inner method is logged and the untouched request is returned,
        // so feature evaluation never fails here.
        return try {
            attachDevicesToRequest(startingNode)
        } catch (e: Exception) {
            AxleLog.error(
                TAG, "Unable to get transformed request result, " +
                    "returning startingNode.",
                e
            )
            startingNode
        }
    }

    @VisibleForTesting
    @Suppress("ReturnCount")
    internal suspend fun attachDevicesToRequest(startingNode: JsonNode): JsonNode {
        // The shape check sits inside this try only so its early return shares the block; a
        // non-object request leaves unchanged with the unexpected-shape outcome.
        val devicesFromStore: List<FGSDeviceDetails> = try {
            if (startingNode !is ObjectNode) {
                AxleLog.error(TAG, "Unexpected FGS input shape: $startingNode")
                emitMetricsFor(TransformOutcome.FailedUnexpectedShape)
                return startingNode
            }

            // One missing DeviceDetails throws, so a single incomplete device drops every store
            // device from the request.
            fetchAndMapDevicesInStore()
        } catch (e: Exception) {
            AxleLog.error(
                TAG,
                "Error while fetching devices from the DeviceInformationStore", e
            )
            emitMetricsFor(TransformOutcome.FailedToFetchDevices)
            return startingNode
        }

        try {
            // An empty store counts as a success outcome, not a failure, in the success-rate
            // counter.
            if (devicesFromStore.isEmpty()) {
                AxleLog.info(
                    TAG,
                    "No devices found in DeviceInformationStore -- attaching nothing."
                )
                emitMetricsFor(TransformOutcome.NoDevicesInStore)
                return startingNode
            }

            // A List serializes to a JSON array, which makes this cast hold.
            val combinedDevices: ArrayNode = objectMapper.valueToTree(devicesFromStore) as ArrayNode

            // If the original request had devices already inserted by the caller, includes those.
            if (startingNode.has(PROPERTY_DEVICES)) {
                val devices = startingNode[PROPERTY_DEVICES]
                // A non-array Devices value is dropped: the copy below replaces it with the store
                // devices only.
                if (devices.isArray) {
                    // Store devices come first, then caller-supplied ones; duplicates are not
                    // removed, so two store devices plus one caller device gives a count of three.
                    combinedDevices.addAll(startingNode[PROPERTY_DEVICES] as ArrayNode)
                }
            }
            // The request is copied with the property added, so the caller's startingNode is
            // returned unchanged on any later failure.
            val finalNodeObject: JsonNode =
                startingNode.copyWithAddedProperty(
                    PROPERTY_DEVICES,
                    combinedDevices
                )
            AxleLog.info(
                TAG,
                "FGS call includes ${devicesFromStore.size} devices from " +
                    "DeviceInformationStore and a total of ${combinedDevices.count()} devices."
            )
            emitMetricsFor(
                TransformOutcome
                    .Success
            )
            return finalNodeObject
        } catch (e: Exception) {
            // Serialization or copy errors are reported under the same fetch-error outcome as
            // store failures.
            AxleLog.error(
                TAG,
                "Error while fetching devices from the DeviceInformationStore", e
            )
            emitMetricsFor(TransformOutcome.FailedToFetchDevices)
            return startingNode
        }
    }

    /**
     * Fetches the list of registered devices from the device registry linked to this store.
     * @return list of FGSDeviceDetails that were in the device registry.
     */
    @VisibleForTesting
    internal suspend fun fetchAndMapDevicesInStore(): List<FGSDeviceDetails> {
        // Details are looked up one at a time per identifier, in store order.
        val devices: Set<DeviceIdentifier> = deviceInformationStore.getDevices()
        val deviceDetailsPair: List<Pair<DeviceIdentifier, DeviceDetails>> = devices.map {
            Pair(
                it,
                deviceInformationStore.getDeviceDetails(it) ?: throw IllegalStateException(
                    "DeviceDetails not found for device"
                )
            )
        }
        return deviceDetailsPair.map { (id, details) ->
            FGSDeviceDetails(
                deviceType = id.namespace,
                firmwareVersion = details.deviceSoftwareVersion,
                source = DEVICE_INFORMATION_STORE_SOURCE
            )
        }
    }

    /**
     * Each outcome records its own counter at 1 plus SuccessRate at 1 or 0, so the average of
     * SuccessRate is the share of successful outcomes.
     */
    private fun emitMetricsFor(outcome: TransformOutcome) {
        val recordMetrics = metrics.metrics
        val event = recordMetrics.createMetricEvent(
            metrics.serviceName,
            Metrics.Methods.TRANSFORM_FEATURE_GATING_REQUEST
        )
        try {
            event.addCounter(outcome.metricName, 1.0)
            event.addCounter(Metrics.Counters.SUCCESS_RATE, if (outcome.isSuccess) 1.0 else 0.0)
        } finally {
            // The event is recorded even if adding a counter throws.
            recordMetrics.recordMetric(event, null)
        }
    }

    /**
     * isSuccess feeds SuccessRate; NoDevicesInStore is treated as a success.
     */
    private enum class TransformOutcome(
        val metricName: String,
        val isSuccess: Boolean
    ) {
        NoDevicesInStore(Metrics.Counters.OUTCOME_NO_DEVICES_IN_STORE, true),
        FailedUnexpectedShape(Metrics.Counters.OUTCOME_UNEXPECTED_SHAPE, false),
        FailedToFetchDevices(Metrics.Counters.OUTCOME_FETCH_DEVICES_ERROR, false),
        Success(Metrics.Counters.OUTCOME_SUCCESS, true)
    }

    private object Metrics {
        object Methods {
            const val TRANSFORM_FEATURE_GATING_REQUEST = "TransformFeatureGatingRequest"
        }

        object Counters {
            const val OUTCOME_NO_DEVICES_IN_STORE = "NothingToDo.NoDevicesInStore"
            const val OUTCOME_UNEXPECTED_SHAPE = "Failed.UnexpectedRequestShape"
            const val OUTCOME_FETCH_DEVICES_ERROR = "Failed.FetchDevicesError"
            const val OUTCOME_SUCCESS = "SuccessfullyTransformed"
            const val SUCCESS_RATE = "SuccessRate"
        }
    }

    companion object {
        private const val DEVICE_INFORMATION_STORE_SOURCE = "DeviceInformationStore"
        private const val TAG = "DeviceInformationFeatureRequestTransformer"
        private const val PROPERTY_DEVICES = "Devices"
    }
}
