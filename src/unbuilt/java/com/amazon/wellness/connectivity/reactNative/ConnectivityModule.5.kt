package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Each bridge method launches in this scope and then switches to the context it names, so work
 * that does not name one runs on uiCoroutineContext.
 */
class ConnectivityModule(
    internal val objectMapper: ObjectMapper,
    private val connectivityManager: ConnectivityManager,
    private val uiCoroutineContext: CoroutineContext,
    private val backgroundCoroutineContext: CoroutineContext,
) : ReactContextBaseJavaModule(),
    CoroutineScope by CoroutineScope(uiCoroutineContext) {
    companion object {
        private const val TAG = "BluetoothConnectivity"
    }

    /**
     * Attempts to fetch device information from the Accessory identified by [accessoryId], and asynchronously
     * passes an instance of the serialized [DeviceInformation] to the caller through [promise].
     *
     * @param accessoryId A serialized [Accessory] object.
     * @param promise The promise with which to return the result.
     */
    @ReactMethod
    fun getDeviceInformation(
        accessoryId: ReadableMap,
        promise: Promise,
    ) = launch(backgroundCoroutineContext) {
        AxleLog.info(TAG, "getDeviceInformation for Accessory")
        // A missing session rejects the promise and stops here, so the provider is never called
        // without a session.
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        try {
            // A null result from the provider becomes a thrown exception, so the catch below
            // rejects the promise instead of resolving with null. The message carries only the
            // redacted accessory name.
            val deviceInformation =
                ConnectivityShared
                    .deviceInformationProvider
                    .getDeviceInformation(session)
                    ?.let { context(it) }
                    ?: throw RuntimeException("No device information provided from ${accessoryRedactedName()}")
            AxleLog.info(TAG, "Received device information from Accessory")
            promise.resolve(serialize(objectMapper, deviceInformation))
        } catch (t: Throwable) {
            AxleLog.error(TAG, "Failed to get device information from Accessory", t)
            promise.reject(t)
        }
    }

    /**
     * Attempts to fetch device configuration from the Accessory identified by [accessoryId], and asynchronously
     * passes an instance of the serialized [DeviceConfiguration] to the caller through [promise].
     *
     * @param accessoryId A serialized [Accessory] object.
     * @param promise The promise with which to return the result.
     */
    @ReactMethod
    fun getDeviceConfiguration(
        accessoryId: ReadableMap,
        promise: Promise,
    ) = launch(backgroundCoroutineContext) {
        AxleLog.info(TAG, "getDeviceConfiguration for Accessory")
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        try {
            val deviceConfiguration =
                ConnectivityShared
                    .deviceConfigurationProvider
                    .getDeviceConfiguration(session)
                    ?.let { context(it) }
                    ?: throw RuntimeException("No device configuration provided from Accessory")
            AxleLog.info(TAG, "Received device configuration from Accessory")
            promise.resolve(serialize(objectMapper, deviceConfiguration))
        } catch (t: Throwable) {
            AxleLog.error(TAG, "Failed to get device configuration from Accessory", t)
            promise.reject(t)
        }
    }

    /**
     * Attempts to fetch firmware information from the Accessory identified by [accessoryId], and asynchronously
     * passes an instance of the serialized [FirmwareInformation] to the caller through [promise].
     *
     * @param accessoryId A serialized [Accessory] object.
     * @param promise The promise with which to return the result.
     */
    @ReactMethod
    fun getFirmwareInformation(
        accessoryId: ReadableMap,
        promise: Promise,
    ) = launch(backgroundCoroutineContext) {
        AxleLog.info(TAG, "getFirmwareInformation for Accessory")
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        try {
            // Unlike device information and configuration, the firmware result has no null check
            // before context is applied.
            val firmwareInformation =
                context(ConnectivityShared.firmwareInformationProvider.getFirmwareInformation(session))
            AxleLog.info(TAG, "Received firmware information from Accessory")
            promise.resolve(serialize(objectMapper, firmwareInformation))
        } catch (t: Throwable) {
            AxleLog.error(TAG, "Failed to get firmware information from Accessory", t)
            promise.reject(t)
        }
    }

    /**
     * Retrieves fitness data from an Accessory incrementally.
     *
     * @param accessoryId A serialized [Accessory] object.
     * @param continuationToken Token to continue a previous retrieval.
     * @param promise The promise with which to return the result.
     */
    @Suppress("DEPRECATION")
    @Deprecated(
        "Getting fitness data incrementally from React Native is deprecated in favor of native-only.",
        level = DeprecationLevel.ERROR,
        replaceWith = ReplaceWith("initiateFitnessDataSync"),
    )
    /**
     * Level ERROR stops Kotlin callers from compiling, while the React bridge still reaches this
     * method at runtime. Unlike its siblings, it stays on uiCoroutineContext.
     */
    @ReactMethod
    fun getFitnessData(
        accessoryId: ReadableMap,
        continuationToken: String,
        promise: Promise,
    ) = launch(uiCoroutineContext) { fetchFitnessData(continuationToken, accessoryId, promise) }

    /**
     * Attempts to retrieve all collected fitness data from an Accessory using [GetFitnessDataHandler].
     *
     * @param accessoryId A serialized [Accessory] object.
     * @param promise The promise resolved with null once the sync is complete.
     */
    @Suppress("DEPRECATION")
    @Deprecated(
        "getAllFitnessData is deprecated since it always suspends till the sync is complete",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("initiateFitnessDataSync"),
    )
    @ReactMethod
    fun getAllFitnessData(
        accessoryId: ReadableMap,
        promise: Promise,
    ) = launch(backgroundCoroutineContext) {
        // When deserialization yields null, nothing is resolved here. Only deserializeAccessory
        // receives the promise on that path.
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        connectivityManager.getFitnessDataHandler.getAllFitnessData(accessory)
        // The promise resolves with null only after getAllFitnessData returns, so the caller waits
        // for the whole sync.
        promise.resolve(null)
    }

    /**
     * Starts a fitness data sync for the given Accessory and resolves [promise] with the handler's result.
     * Rejects [promise] when [reason] is not a valid sync reason.
     */
    @ReactMethod
    fun initiateFitnessDataSync(
        accessoryId: ReadableMap,
        reason: String,
        promise: Promise,
    ) = launch(backgroundCoroutineContext) {
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch

        // parseSyncReason runs as an argument before the sync starts, so an invalid reason rejects
        // the promise before any data is fetched. Only IllegalArgumentException is turned into a
        // rejection here.
        try {
            val result =
                connectivityManager.getFitnessDataHandler.getAllFitnessData(
                    accessory,
                    false,
                    parseSyncReason(reason),
                )
            promise.resolve(result)
        } catch (ex: IllegalArgumentException) {
            promise.reject(ex)
        }
    }

}
