package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.AccessoryLinkListener
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.listeners.serialize
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConnectivityModule internal constructor(
    reactContext: ReactApplicationContext,
    private val accessories: Accessories,
    private val uiCoroutineContext: CoroutineContext,
    private val backgroundCoroutineContext: CoroutineContext,
    private val promiseResolver: (promise: Promise, payload: Any?) -> Unit,
    private val linkEventListener: AccessoryLinkListener,
    private val timeSupplier: () -> Long,
    private val connectivityShared: ConnectivityShared
) : ReactContextBaseJavaModule(reactContext), CoroutineScope {

    companion object {
        private const val TAG = "BluetoothConnectivity"
    }

    /**
     * Plain launch calls on this scope run on the UI context, so methods that need other work must
     * pass backgroundCoroutineContext explicitly.
     */
    override val coroutineContext: CoroutineContext = uiCoroutineContext

    /**
     * Enum type used for describing the bluetooth device's connection status
     *
     * @property payloadValue String value to be sent to JS
     */
    internal enum class AccessoryStatus(val payloadValue: String) {
        /**
         * The payloadValue strings are what JS receives, so renaming them changes what callers
         * compare against.
         */
        UNDEFINED("Undefined"),
        CONNECTED("Connected"),
        DISCONNECTED("Disconnected")
    }

    /**
     * [ReactMethod] fetch all bonded devices
     * @param promise for client to retrieve accessory list
     */
    @ReactMethod
    fun getBondedDevices(promise: Promise) = launch(backgroundCoroutineContext) {
        AxleLog.debug(TAG, "getBondedDevices")

        // With no bonded devices, the promise still resolves with an empty array.
        val promiseArray = Arguments.createArray()
        val bondedDevices = accessories.bluetoothBondMonitor.getBondedDevices()
        bondedDevices.forEach {
            promiseArray.pushMap(it.toWritableMap())
        }
        promise.resolve(promiseArray)
    }

    @ReactMethod
    fun deregisterDevice(accessoryId: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        deregisterDeviceBody(accessoryId, promise)
    }

    /**
     * [ReactMethod] fetch a device's status if it's connected or not
     * @param accessoryId for the device's id
     * @param promise async promise for client to retrieve the device's connectivity status
     */
    @Deprecated(message = "Use getAccessorySessionStatus instead")
    @ReactMethod
    fun getAccessoryStatus(accessoryId: ReadableMap, promise: Promise) =
        launch(uiCoroutineContext) {
            // Only a redacted name is logged, never the raw accessoryId map.
            AxleLog.debug(TAG, "getAccessoryStatus for ${accessoryRedactedName()}")
            // This resolves the promise with the status's payloadValue string, not the enum
            // itself.
            promise.resolve(getAccessoryStatus(accessoryId).payloadValue)
        }

    @ReactMethod
    fun getAccessorySessionStatus(accessoryId: ReadableMap, promise: Promise) =
        launch(backgroundCoroutineContext) {
            val startExecutionTime = timeSupplier()
            AxleLog.debug(
                TAG,
                "getAccessorySessionStatus for ${accessoryRedactedName()}"
            )

            // A null result returns before resolving and before the timer, so invalid input is
            // never timed here and the promise is not settled by this method.
            val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch // invalid input
            val manager = connectivityShared.accessorySessionStatusManager
            val accessorySessionStatus = manager.queryState(accessory)
            // This resolves through the injected promiseResolver rather than promise.resolve,
            // unlike getBondedDevices.
            promiseResolver(promise, accessorySessionStatus.serialize())

            // The timer covers deserialization, the query and resolving the promise. With
            // timeSupplier returning 1000 at start and 1042 here, 42 is recorded in timeSupplier's
            // units.
            val endExecutionTime = timeSupplier()
            connectivityShared.metricsRecorder.recordTimer(
                "getAccessorySessionStatus",
                "ExecutionTime",
                endExecutionTime - startExecutionTime
            )
        }

    /**
     * [ReactMethod] Link to accessory index at ui thread
     * @param accessoryId for the accessory's id
     */
    @ReactMethod
    fun linkAccessory(accessoryId: ReadableMap) = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "linkAccessory for ${accessoryRedactedName()}")
        // There is no promise to reject, so an accessory that can't be deserialized is dropped
        // with only the earlier debug log.
        val deserializedAccessory =
            deserializeAccessory(accessoryId = accessoryId) // ignore invalid input for now
        if (deserializedAccessory != null) {
            AxleLog.debug(TAG, "Linking to ${accessoryRedactedName()}")
            accessories.linkAccessory(deserializedAccessory, linkEventListener)
        }
    }

    /**
     * [ReactMethod] Unlink from accessory index at ui thread
     * @param accessoryId for the accessory's id
     */
    @ReactMethod
    fun unlinkAccessory(accessoryId: ReadableMap) = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "unlinkAccessory for ${accessoryRedactedName()}")
        // As in linkAccessory, invalid input is dropped silently because there is no promise to
        // report it on.
        val deserializedAccessory =
            deserializeAccessory(accessoryId = accessoryId) // ignore invalid input for now
        if (deserializedAccessory != null) {
            AxleLog.debug(TAG, "Unlinking from ${accessoryRedactedName()}")
            accessories.unlinkAccessory(deserializedAccessory, linkEventListener)
        }
    }

    /**
     * [ReactMethod] Bond to an accessory.
     * @param accessoryId for the accessory's id
     * @param promise for successfully bonded or not
     */
    @ReactMethod
    fun bondAccessory(accessoryId: ReadableMap, promise: Promise) =
        asyncPromise(promise, backgroundCoroutineContext) {
            AxleLog.debug(TAG, "bondAccessory for ${accessoryRedactedName()}")
            val bonder = connectivityShared.deviceBonder
            // Input that can't be deserialized is thrown as a PromiseRejection with code
            // "InvalidInputException", separate from bond failures.
            deserializeAccessory(accessoryId = accessoryId)
                ?.let {
                    try {
                        bonder.bondAccessory(it)
                    } catch (e: Exception) {
                        AxleLog.error(
                            TAG,
                            "bondAccessory for ${accessoryRedactedName()} can not be bonded",
                            e
                        )
                        // Any bonder exception is logged, then rethrown wrapped with code
                        // "DeviceBondException" so asyncPromise receives it with the cause
                        // attached.
                        throw PromiseException("DeviceBondException", e)
                    }
                }
                ?: throw PromiseRejection(
                    "InvalidInputException",
                    "Can't deserialize ${accessoryRedactedName()}"
                )
        }

    /**
     * [ReactMethod] Unbond from a bonded accessory.
     * @param accessoryId for the accessory's id
     * @param promise for successfully unbonded or not
     */
    @ReactMethod
    fun unbondAccessory(accessoryId: ReadableMap, promise: Promise) =
        asyncPromise(promise, backgroundCoroutineContext) {
            AxleLog.debug(TAG, "unbondAccessory for ${accessoryRedactedName()}")
            val bonder = connectivityShared.deviceBonder
            deserializeAccessory(accessoryId = accessoryId)
                ?.let {
                    try {
                        bonder.unbondAccessory(it)
                    } catch (e: Exception) {
                        AxleLog.error(
                            TAG,
                            "unbondAccessory for ${accessoryRedactedName()} can not be unbonded",
                            e
                        )
                        // Unbond failures share the "DeviceBondException" code with bond failures.
                        throw PromiseException("DeviceBondException", e)
                    }
                }
                ?: throw PromiseRejection(
                    "InvalidInputException",
                    "Can't deserialize ${accessoryRedactedName()}"
                )
        }

}
