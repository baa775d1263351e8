package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.wellness.connectivity.DeviceCapability
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A ReactNative module that provides RN bridge for device capability operations.
 * This module coordinates all DeviceCapability DeviceStore usecases
 *
 * @property reactContext The React application context.
 * @property deviceCapabilityStore for managing device capabilities.
 * @property logger The logger for logging events.
 * @property backgroundCoroutineContext The coroutine dispatcher to execute operations. Defaults to Dispatchers.Default.
 */
class DeviceCapabilitiesModule(
    reactContext: ReactApplicationContext,
    private val deviceCapabilityStore: DeviceCapabilityStore,
    logger: Logger,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

    /**
     * Each log line is tagged with the feature and class names so this module's errors can be
     * filtered.
     */
    private val logger = ScopedLogger(logger, "DeviceCapabilities", "DeviceCapabilitiesModule")

    companion object {

        //Exceptions
        const val DEVICE_CAPABILITY_STORE_EXCEPTION = "DeviceCapabilityStoreException"
        // These codes are the reject codes that JS callers match on, so their strings form part of
        // the bridge contract.
        const val INVALID_INPUT_EXCEPTION = "InvalidInputException"
    }

    override fun getName(): String {
        // JS looks up the module by this name, so it must not change without updating callers.
        return "DeviceCapabilities"
    }

    /**
     * Wraps the execution of [block] into the returned promise.
     * It handles errors on promises and simplifies propagation.
     **/
    private fun wrapPromise(promise: Promise, operationName: String, block: suspend () -> Any?) = asyncPromise(promise, coroutineContext) {
        try {
            // The value of the block is what the promise resolves with, so a block ending in a
            // Unit call resolves with no meaningful value.
            block()
        } catch (exception: Exception) {
            // The operation name is put into the message, which yields text like "Failed to
            // removeDevice".
            val errorMessage = "Failed to $operationName"
            // The error is logged here before rethrowing, so the native log keeps the stack trace
            // even if JS drops the rejection.
            logger.error(errorMessage, exception)

            // Parsing failures from the React inputs surface as IllegalArgumentException or
            // NullPointerException, so those two become INVALID_INPUT_EXCEPTION for JS callers;
            // every other failure, including those from the store, becomes
            // DEVICE_CAPABILITY_STORE_EXCEPTION. The original exception is kept as the cause.
            when (exception) {
                is IllegalArgumentException, is NullPointerException -> {
                    throw PromiseException(
                        INVALID_INPUT_EXCEPTION, exception)
                }

                else -> {
                    throw PromiseException(
                        DEVICE_CAPABILITY_STORE_EXCEPTION, exception)
                }
            }
        }
    }

    /**
     * Extension function to convert the capability names to [DeviceCapability]
     * and extract their boolean values
     **/
    private fun ReadableMap.toCapabilities(): Map<DeviceCapability, Boolean> =
        toHashMap().entries.associate { (key, value) ->
            DeviceCapability.fromValue(key) to (value as Boolean)
        }

    /**
     * Extension function to serialize the set of [CapabilityAwareDevice]
     * objects for React consumption.
     **/
    private fun Set<CapabilityAwareDevice>.serializeDevicesForReact(): ReadableArray =
        Arguments.createArray().apply {
            // The array order follows the set's iteration order.
            forEach { device ->
                pushMap(Arguments.createMap().apply {
                    putString("deviceType", device.deviceType)
                    // The key is "serialNumber", not the Kotlin property name, because JS reads
                    // this key.
                    putString("serialNumber", device.deviceSerialNumber)
                })
            }
        }

    /**
     * Extension function to serialize the set of [DeviceCapability]
     * objects for React consumption.
     **/
    private fun Set<DeviceCapability>.serializeCapabilitiesForReact(): ReadableArray =
        Arguments.createArray().apply {
            // Each capability is sent by its value string, the same form fromValue accepts back
            // from JS.
            forEach { capability ->
                pushString(capability.value)
            }
        }

    /**
     * Retrieves the supported capabilities for a specific device.
     *
     * @param deviceMap A map containing the device information (asMaps)
     * @param promise The React Native promise to be resolved with the supported capabilities.
     */
    @ReactMethod
    fun getSupportedCapabilitiesForDevice(
        deviceMap: ReadableMap,
        promise: Promise
    ) = asyncPromise(promise, coroutineContext) {
        try {
            val device = deviceMap.toCapabilityAwareDevice()
            val result = deviceCapabilityStore.getSupportedCapabilities(device)

            // The set is converted to an array of capability value strings. An empty set resolves
            // to an empty array.
            result.serializeCapabilitiesForReact()
        } catch (exception: Exception) {
            val errorMessage = "Failed to getSupportedCapabilitiesForDevice"
            logger.error(errorMessage, exception)

            // This uses the same mapping as wrapPromise: input parsing errors become
            // INVALID_INPUT_EXCEPTION, and anything else becomes
            // DEVICE_CAPABILITY_STORE_EXCEPTION.
            when (exception) {
                is IllegalArgumentException, is NullPointerException -> {
                    throw PromiseException(INVALID_INPUT_EXCEPTION, exception)
                }
                else -> {
                    throw PromiseException(DEVICE_CAPABILITY_STORE_EXCEPTION, exception)
                }
            }

        }
    }

    /**
     * Retrieves a list of devices that support a specific capability.
     *
     * @param capabilityName The name of the capability (of enum DeviceCapability).
     * @param promise The React Native promise to be resolved with the list of matching devices.
     */
    @ReactMethod
    fun getDevicesWithCapability(
        capabilityName: String,
        promise: Promise
    ) = asyncPromise(promise, coroutineContext) {
        try {
            val capability = DeviceCapability.fromValue(capabilityName)
            val result = deviceCapabilityStore.getSupportedDevices(capability)

            // Each device becomes a map with deviceType and serialNumber. An empty set resolves to
            // an empty array.
            result.serializeDevicesForReact()
        } catch (exception: Exception) {
            val errorMessage = "Failed to getDevicesWithCapability"
            logger.error(errorMessage, exception)

            // This uses the same split as wrapPromise, so an unknown capability name reported by
            // fromValue through IllegalArgumentException rejects as invalid input.
            when (exception) {
                is IllegalArgumentException, is NullPointerException -> {
                    throw PromiseException(INVALID_INPUT_EXCEPTION, exception)
                }
                else -> {
                    throw PromiseException(DEVICE_CAPABILITY_STORE_EXCEPTION, exception)
                }
            }
        }
    }

    /**
     * Checks if a specific device supports a given capability.
     *
     * @param deviceMap A map containing the device information.
     * @param capabilityName The name of the capability to check (of enum DeviceCapability).
     * @param promise The React Native promise to be resolved with a boolean indicating support.
     */
    @ReactMethod
    fun supportsCapabilityForDevice(
        deviceMap: ReadableMap,
        capabilityName: String,
        promise: Promise
    ) = asyncPromise(promise, coroutineContext) {
        try {
            val device = deviceMap.toCapabilityAwareDevice()
            val capability = DeviceCapability.fromValue(capabilityName)

            // The Boolean result is returned directly as the resolved value of the promise.
            deviceCapabilityStore.supportsCapability(device, capability)
        } catch (exception: Exception) {
            val errorMessage = "Failed to supportsCapabilityForDevice"
            logger.error(errorMessage, exception)
            // This uses the same split as wrapPromise. Both inputs are parsed before the store is
            // queried.
            when (exception) {
                is IllegalArgumentException, is NullPointerException -> {
                    throw PromiseException(INVALID_INPUT_EXCEPTION, exception)
                }
                else -> {
                    throw PromiseException(DEVICE_CAPABILITY_STORE_EXCEPTION, exception)
                }
            }
        }
    }

    /**
     * Replaces the capabilities of a register device.
     *
     * @param deviceMap A map containing the device information.
     * @param capabilitiesMap A map of capability names to boolean values indicating support.
     * @param promise The React Native promise to be resolved when the operation is completed.
     */
    @ReactMethod
    fun replaceCapabilities(
        deviceMap: ReadableMap,
        capabilitiesMap: ReadableMap,
        promise: Promise
    ) = wrapPromise(promise, "replaceCapabilities") {
        // The device is parsed before the capabilities. A bad device map rejects the promise
        // before the capabilities map is read or the store is touched.
        val device = deviceMap.toCapabilityAwareDevice()
        // Each entry's value is cast to Boolean. If two keys resolve to the same DeviceCapability,
        // associate keeps the later entry.
        val capabilities = capabilitiesMap.toCapabilities()

        // The whole capability map for the device is handed over in one call, not applied entry by
        // entry.
        deviceCapabilityStore.replaceCapabilities(device, capabilities)
    }

    /**
     * Removes a device from the capability store.
     *
     * @param deviceMap A map containing the device information to be removed.
     * @param promise The React Native promise to be resolved when the operation is completed.
     */
    @ReactMethod
    fun removeDevice(
        deviceMap: ReadableMap,
        promise: Promise
    ) = wrapPromise(promise, "removeDevice") {
        val device = deviceMap.toCapabilityAwareDevice()
        // The promise resolves once the store call returns, and any failure from the store rejects
        // it as DEVICE_CAPABILITY_STORE_EXCEPTION.
        deviceCapabilityStore.removeDevice(device)
    }
}
