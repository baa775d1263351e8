/*
 * Exposes a React Native module that fetches a WiFi device's connectivity endpoint information and
 * returns it to JavaScript as nested maps. A call to getWifiDeviceInformation converts the
 * incoming map into a CapabilityAwareDevice and builds an endpoint request that expands the
 * connectivity feature. It sends that request through the API client under an exponential retry
 * strategy, then hands the first result to overloaded serializeForReact functions that mirror the
 * response tree. Metrics wrap the whole call, and any failure is logged and rethrown as a
 * PromiseException carrying the exception's class name.
 */
package com.amazon.wellness.connectivity.deviceAccess

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.deviceinfo.capabilities.CapabilityAwareDevice
import com.amazon.wellness.connectivity.deviceinfo.capabilities.toCapabilityAwareDevice
import com.amazon.wellness.platform.coroutines.RetryResult
import com.amazon.wellness.platform.coroutines.RetryStrategy
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.coroutines.retry
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine context defaults to Dispatchers.IO; it is passed to ScopedReactModule and to every
 * asyncPromise call. The retry base defaults to BASE milliseconds.
 */
class DeviceAccessModule(
    reactContext: ReactApplicationContext,
    private val deviceAccessAPIClient: DeviceAccessAPIClient,
    metrics: Metrics,
    logger: Logger,
    exponentialRetryBaseMilliSeconds: Int = BASE,
    coroutineContext: CoroutineContext = Dispatchers.IO
) : ScopedReactModule(reactContext, coroutineContext) {

    private val logger = ScopedLogger(logger, "DeviceAccessAPI", DEVICE_ACCESS_MODULE)
    private val metrics = ServiceMetrics(metrics, SERVICE_NAME)
    /**
     * With the defaults this means a 1000 ms base, exponent 2, a 256 * 1000 = 256000 ms limit, a
     * jitter range of 100 and at most 3 retries.
     */
    private val retryStrategy = RetryStrategy.Exponential(
        base = exponentialRetryBaseMilliSeconds,
        exponent = EXPONENT,
        limit = TimeUnit.SECONDS.toMillis(MAX_WAIT_SECONDS).toInt(),
        jitterRange = JITTER_RANGE,
        maxRetries = MAX_RETRY_COUNT
    )

    /**
     * JavaScript looks the module up under this name, so changing it breaks existing callers.
     */
    override fun getName(): String {
        return "DeviceAccess"
    }

    @ReactMethod
    fun getWifiDeviceInformation(deviceMap: ReadableMap, promise: Promise): Job =
        asyncPromise(promise, coroutineContext) {
            logger.debug("Requesting information for WiFi device")
            try {
                metrics.withMetrics(Methods.GET_WIFI_DEVICE_INFORMATION) {
                    // The conversion sits inside the try and the metrics block, so a malformed
                    // device map is logged, counted and rejected like a service failure.
                    val capabilityAwareDevice = deviceMap.toCapabilityAwareDevice()
                    val result = getDeviceEndpointInformation(capabilityAwareDevice)

                    logger.debug("Successfully received WiFi device information")
                    serializeForReact(result)
                }
            } catch (e: Exception) {
                logger.error("Failed to get WiFi device information for device", e)
                // simpleName is null for anonymous classes, so those rejections use the code
                // "Unknown Error".
                throw PromiseException(e::class.simpleName ?: "Unknown Error", e)
            }
        }

    @Throws(
        DeviceAccessAPIException.ClientException::class,
        DeviceAccessAPIException.ServiceException::class
    )
    /**
     * Only the first entry of the response's results is used; later entries are ignored.
     */
    private suspend fun getDeviceEndpointInformation(
        device: CapabilityAwareDevice
    ): DeviceEndpointInformation {
        val deviceAccessEndpointRequest = DeviceAccessAPIEndpointRequest(
            deviceType = device.deviceType,
            serialNumber = device.deviceSerialNumber,
            expand = listOf(Feature.CONNECTIVITY)
        )

        // A Failure rethrows the last thrown exception, or an UnhandledClientException if none was
        // recorded. A Success whose value is null, as when results is empty, becomes
        // NoEndpointInformation.
        return when (
            val requestResult = retry(
                retryStrategy,
                // Only throttling and internal service errors are retried
                retryIf = {
                    it is DeviceAccessAPIException.ThrottledException ||
                        it is DeviceAccessAPIException.InternalErrorException
                }
            ) {
                deviceAccessAPIClient
                    .getDeviceEndpointInformation(deviceAccessEndpointRequest)
                    .results.firstOrNull()
            }
        ) {
            is RetryResult.Failure -> throw (
                requestResult.thrown ?: DeviceAccessAPIException.UnhandledClientException(
                    "Failed to retrieve endpoint information with unhandled client error"
                )
                )
            is RetryResult.Success -> requestResult.value
                ?: throw DeviceAccessAPIException.NoEndpointInformation("No Wifi device information provided")
        }
    }

    /**
     * Recurses into nested properties. A null properties list still produces an empty "properties"
     * array, so the key is always present.
     */
    private fun serializeForReact(feature: DeviceEndpointInformation.Feature): ReadableMap {
        return Arguments.createMap().apply {
            putString("name", feature.name)
            putArray(
                "properties",
                Arguments.createArray().apply {
                    feature.properties?.forEach { pushMap(serializeForReact(it)) }
                }
            )
        }
    }

    /**
     * Only "id" is always written; "friendlyName" and "features" appear only when the response
     * supplies them.
     */
    private fun serializeForReact(information: DeviceEndpointInformation): ReadableMap {
        return Arguments.createMap().apply {
            putString("id", information.id)

            information.friendlyName?.let {
                putMap("friendlyName", serializeForReact(it))
            }

            val features = information.features
            // Any Features variant other than FeaturesList leaves out the "features" key entirely
            // instead of writing an empty array.
            if (features is Features.FeaturesList) {
                putArray(
                    "features",
                    Arguments.createArray().apply {
                        features.features.forEach { pushMap(serializeForReact(it)) }
                    }
                )
            }
        }
    }

    private fun serializeForReact(friendlyName: FriendlyName): ReadableMap {
        return Arguments.createMap().apply {
            putString("type", friendlyName.type)
            // A null value leaves out the "value" key, so the map may hold only "type".
            friendlyName.value?.let { putMap("value", serializeForReact(it)) }
        }
    }

    /**
     * Each null optional field is left out rather than written as null. For example, a property
     * with only a name serializes to a map with just "name".
     */
    private fun serializeForReact(property: Property): ReadableMap {
        return Arguments.createMap().apply {
            putString("name", property.name)
            property.type?.let { putString("type", it) }
            property.timeOfSample?.let { putString("timeOfSample", it) }
            property.value?.let { putMap("value", serializeForReact(it)) }
            // A property can carry an error in place of, or next to, a value; each is serialized
            // separately.
            property.error?.let { putMap("error", serializeForReact(it)) }
        }
    }

    private fun serializeForReact(errorResponse: ErrorResponse): ReadableMap {
        return Arguments.createMap().apply {
            putString("type", errorResponse.type)
            putString("message", errorResponse.message)
        }
    }

    /**
     * The key depends on the type: VALUE writes "value" and TEXT writes "text". Any other type
     * yields an empty map.
     */
    private fun serializeForReact(value: Value): ReadableMap {
        return Arguments.createMap().apply {
            when (value.type) {
                ValueType.VALUE -> putString("value", value.value)
                ValueType.TEXT -> putString("text", value.value)
                else -> {}
            }
        }
    }

    /**
     * Runs [block] under the metric event of [methodName], recording its outcome and duration.
     */
    private inline fun <T> ServiceMetrics.withMetrics(methodName: String, block: () -> T): T =
        decorate(methodName) { block() }

    private companion object {
        /**
         * Passed to ServiceMetrics as the service name under which this module's metrics are
         * reported.
         */
        private var SERVICE_NAME = "DeviceAccessModule"

        object Methods {
            /**
             * Metric event name recorded around each getWifiDeviceInformation call.
             */
            const val GET_WIFI_DEVICE_INFORMATION = "GetWifiDeviceInformation"
        }
    }
}

/**
 * Scope label given to the ScopedLogger next to "DeviceAccessAPI".
 */
private const val DEVICE_ACCESS_MODULE = "DeviceAccessModule"

/**
 * Default retry base in milliseconds.
 */
private const val BASE = 1000

private const val EXPONENT = 2

private const val MAX_RETRY_COUNT = 3

/**
 * Converted to milliseconds for the retry limit.
 */
private const val MAX_WAIT_SECONDS = 256L

private const val JITTER_RANGE = 100
