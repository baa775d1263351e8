package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.state.AccessoryState
import com.amazon.wellness.connectivity.state.AccessoryStateHandler
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// React Native bridge methods that read and set accessory state and that check for and
// perform device firmware updates, each run as a coroutine.
class ConnectivityModule(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext), CoroutineScope {

    companion object {
        /**
         * Used as the tag for this module's log lines.
         */
        internal const val MODULE_TAG = "BluetoothConnectivity"
    }

    /**
     * These lateinit fields must be assigned before any bridge method runs. The methods read them
     * when launching, and reading one unset throws UninitializedPropertyAccessException.
     */
    private lateinit var accessoryStateHandler: AccessoryStateHandler
    internal lateinit var objectMapper: ObjectMapper
    private lateinit var uiCoroutineContext: CoroutineContext
    private lateinit var backgroundCoroutineContext: CoroutineContext

    @ReactMethod
    fun setProfileData(accessoryId: ReadableMap, feature: String, value: String, updateOptions: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        AxleLog.debug(MODULE_TAG, "setProfileData for Accessory with feature $feature, value $value, updateOptions $updateOptions")
        // Each helper settles the promise itself when it fails and returns null, so the early
        // returns keep the promise from being settled twice. Checks run in order, so a bad feature
        // is reported before a bad value.
        val featureInt = convertStringToIntOrFailPromise(feature, promise) ?: return@launch
        val valueInt = convertStringToIntOrFailPromise(value, promise) ?: return@launch
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        val accessoryState = accessoryStateHandler.setAccessoryState(
            accessory, featureInt, AccessoryState.IntState(valueInt), updateOptions.toUpdateOptions()
        )
        promise.resolve(accessoryState)
    }

    @ReactMethod
    fun getBooleanState(accessoryId: ReadableMap, feature: String, promise: Promise): Job = launch(uiCoroutineContext) {
        getBooleanStateSuspend(feature, promise, accessoryId)
    }

    @ReactMethod
    fun setBooleanState(accessoryId: ReadableMap, feature: String, value: Boolean, updateOptions: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        AxleLog.debug(MODULE_TAG, "setBooleanState for Accessory with feature $feature, value $value, updateOptions $updateOptions")
        val featureInt = convertStringToIntOrFailPromise(feature, promise) ?: return@launch
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        val accessoryState = accessoryStateHandler.setAccessoryState(
            accessory, featureInt, AccessoryState.BooleanState(value), updateOptions.toUpdateOptions()
        )
        promise.resolve(accessoryState)
    }

    @ReactMethod
    fun getIntState(accessoryId: ReadableMap, feature: String, promise: Promise): Job = launch(uiCoroutineContext) {
        getIntStateSuspend(feature, promise, accessoryId)
    }

    @ReactMethod
    fun setIntState(accessoryId: ReadableMap, feature: String, value: String, updateOptions: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        AxleLog.debug(MODULE_TAG, "setIntState for Accessory with feature $feature, value $value, updateOptions $updateOptions")
        val featureInt = convertStringToIntOrFailPromise(feature, promise) ?: return@launch
        val valueInt = convertStringToIntOrFailPromise(value, promise) ?: return@launch
        val accessory = deserializeAccessory(accessoryId) ?: return@launch
        val accessoryState = accessoryStateHandler.setAccessoryState(
            accessory, featureInt, AccessoryState.IntState(valueInt), updateOptions.toUpdateOptions()
        )
        promise.resolve(accessoryState)
    }

    @ReactMethod
    fun checkForAvailableDeviceFirmwareUpdate(accessoryId: ReadableMap, promise: Promise): Job = launch(backgroundCoroutineContext) {
        val accessorySession = getAccessorySession(accessoryId).await()
        // A missing session rejects here and returns before the downloader is touched.
        if (accessorySession == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        // Any exception from the downloader or from serialization rejects the promise instead of
        // escaping the coroutine and leaving the caller waiting.
        runCatching {
            val deviceFirmwareUpdate: InventoryUpdate? = ConnectivityShared.connectivityKotaDownloader.checkForAvailableDeviceFirmwareUpdate(accessorySession)
            // When no update is available, the promise resolves with null rather than an empty
            // map.
            val writableMap: WritableNativeMap? = deviceFirmwareUpdate?.let { objectMapper.serialize(it.context()) }
            promise.resolve(writableMap)
        }.onFailure { promise.reject(it) }
    }

    @ReactMethod
    fun performOnDemandDeviceFirmwareUpdate(accessoryId: ReadableMap, promise: Promise): Job = launch(backgroundCoroutineContext) {
        val accessorySession = getAccessorySession(accessoryId).await()
        if (accessorySession == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        runCatching {
            ConnectivityShared.connectivityKotaDownloader.performOnDemandDeviceFirmwareUpdate(accessorySession)
            // Resolves only after the update call returns, so the caller's promise tracks the
            // whole update, not just its start.
            promise.resolve(null)
        }.onFailure { promise.reject(it) }
    }
}
