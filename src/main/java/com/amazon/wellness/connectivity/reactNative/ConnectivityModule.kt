/*
 * Exposes a React Native bridge module named BluetoothConnectivity that lets JavaScript scan for,
 * link, bond, connect and query wearable accessories. Through it JavaScript can also run fitness
 * syncs, stream live fitness data, read and write accessory state, manage firmware updates and
 * handle companion-device pairing. Most bridge methods take the accessory as a ReadableMap, turn
 * it into an Accessory through deserializeAccessory, and often look up the live AccessorySession
 * through getAccessorySession before calling the shared connectivity services. Most methods launch
 * a coroutine on the injected UI or background context and settle the Promise there, either
 * directly or from RxJava callbacks. initialize wires the event emitter and listeners, and
 * onCatalystInstanceDestroy undoes them, including any sync event listener stored by
 * registerSyncEventListener.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryLinkListener
import com.amazon.alexa.accessory.AccessoryScannerListener
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass.DiagnosticsType
import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.configuration.IllegalConfigurationException
import com.amazon.wellness.connectivity.configuration.LiveFitnessSupport
import com.amazon.wellness.connectivity.fitnessData.CompletedFitnessUpload
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.fitnessData.UploaderContext
import com.amazon.wellness.connectivity.listeners.DiagnosticsListener
import com.amazon.wellness.connectivity.listeners.SyncEventReactListener
import com.amazon.wellness.connectivity.listeners.serialize
import com.amazon.wellness.connectivity.listeners.serializeForReact
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessDataController
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessReactListener
import com.amazon.wellness.connectivity.providers.DeferredDisposableSingleObserver
import com.amazon.wellness.connectivity.state.AccessoryState
import com.amazon.wellness.connectivity.state.AccessoryStateHandler
import com.amazon.wellness.connectivity.state.UpdateOptions
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.abs.BiometricDataPoint
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.amazon.wellness.platform.react.runAsync
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncTrigger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.disposables.Disposable
import android.util.Base64
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.protocol.StateOuterClass.State
import com.amazon.alexa.accessory.protocol.StateOuterClass.State.ValueCase
import com.amazon.alexa.accessory.repositories.state.StateFeature
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subscribers.DisposableSubscriber
import kotlin.jvm.internal.Ref
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Holds the same string that getName returns and that TAG holds; sendStartSetupBody uses it as a
 * log tag.
 */
const val BLUETOOTH_CONNECTIVITY = "BluetoothConnectivity"
/**
 * Seconds the RxJava timeout operator waits for a reply to a start-setup, complete-setup or
 * fitness-data request before the subscription errors with a timeout.
 */
const val ACCESSORY_REQUEST_TIMEOUT = 5L

/**
 * Get the ingestion data from a react native ReadableMap.
 */
internal fun ReadableMap.toEncodedIngestionData(): DownloaderQueueOutput.EncodedIngestionData {
    // Every required key goes through the require helpers, which fail via require with
    // IllegalArgumentException when a key is missing, null or of the wrong type.
    // enqueueEncodedIngestionData catches exactly that exception type to reject its promise.
    return DownloaderQueueOutput.EncodedIngestionData(
        fitnessData = requireString("fitnessData"),
        ingestionMetadata = this.requireMap("ingestionMetadata").run {
            IngestionMetadata(
                traceId = requireString("traceId"),
                accessoryName = requireString("accessoryName"),
                accessorySerialNumber = requireString("accessorySerialNumber"),
                accessoryFirmwareVersion = requireString("accessoryFirmwareVersion"),
                syncStartTimeMillis = requireLong("syncStartTimeMillis"),
                continuationToken = if (hasKey("continuationToken")) {
                    // The token is read with getInt and widened to Long, so it can only carry
                    // values in the Int range. An absent key gives 0L.
                    getInt("continuationToken").toLong()
                } else {
                    0L
                },
                continuationTokenHexString = getString("continuationTokenHexString"),
                accessoryIdentifier = if (hasKey("accessoryIdentifier")) getString("accessoryIdentifier") else null,
                accessoryDeviceType = if (hasKey("accessoryDeviceType")) getString("accessoryDeviceType") else null,
            )
        },
    )
}

/**
 * Maps an array of integers to the categories represented by those integers.
 */
internal fun mapArrayToCategorySet(categories: ReadableArray): Set<BiometricDataPoint.ValueCase> {
    // Reads each element with getInt, looks it up with forNumber and collects the results into a
    // Set. Duplicates collapse, so [3, 3, 5] yields two entries, and an empty array yields an
    // empty set.
    return (0 until categories.size())
        .map { categories.getInt(it) }
        .map { BiometricDataPoint.ValueCase.forNumber(it) }
        .toSet()
}

/**
 * Shared check for requireLong, requireString and requireMap. It first rejects a missing or null
 * key, then a key holding another ReadableType. Both checks fail through require with an
 * IllegalArgumentException whose message names the key, e.g. "traceId is a Number, not a String".
 */
private fun ReadableMap.requireValue(key: String, type: ReadableType) {
    require(!isNull(key)) {
        "$key is unset or null"
    }
    require(getType(key) == type) {
        "$key is a ${getType(key)}, not a $type"
    }
}

/**
 * JS numbers arrive as doubles, so the value is read with getDouble and truncated toward zero by
 * toLong; 12.9 becomes 12.
 */
private fun ReadableMap.requireLong(key: String): Long {
    requireValue(key, ReadableType.Number)
    return getDouble(key).toLong()
}

/**
 * The non-null assertion relies on requireValue having already confirmed that the key holds a
 * non-null String.
 */
private fun ReadableMap.requireString(key: String): String {
    requireValue(key, ReadableType.String)
    return getString(key)!!
}

/**
 * The non-null assertion relies on requireValue having already confirmed that the key holds a
 * non-null Map.
 */
private fun ReadableMap.requireMap(key: String): ReadableMap {
    requireValue(key, ReadableType.Map)
    return getMap(key)!!
}

/**
 * Turns both Long timestamps into base-10 strings, so 1234L becomes "1234". The trace id is passed
 * through unchanged. getMostRecentCompletedFitnessUpload hands the result to promiseResolver.
 */
internal fun CompletedFitnessUpload.convertForReactBridge(): CompletedFitnessUploadReactNative {
    return CompletedFitnessUploadReactNative(
        traceId = traceId,
        syncStartMillis = syncStartMillis.toString(10),
        uploadCompleteMillis = uploadCompleteMillis.toString(10),
    )
}

/**
 * Passes each option as null when its key is absent, leaving UpdateOptions.build to decide the
 * default. A key that is present must hold a Boolean for getBoolean to read it.
 */
internal fun ReadableMap.toUpdateOptions(): UpdateOptions {
    return UpdateOptions.build(
        forceUpdate = if (this.hasKey("forceUpdate")) {
            this.getBoolean("forceUpdate")
        } else {
            null
        },
        deliverOnReconnect = if (this.hasKey("deliverOnReconnect")) {
            this.getBoolean("deliverOnReconnect")
        } else {
            null
        },
    )
}

/**
 * Primary constructor that takes every collaborator, including both coroutine contexts, the
 * promise resolver, the SDK-level supplier and the clock. Delegating CoroutineScope to GlobalScope
 * means launch and async here start top-level coroutines that are not tied to the module's
 * lifecycle.
 */
class ConnectivityModule internal constructor(
    internal val reactContext: ReactApplicationContext,
    internal val objectMapper: ObjectMapper,
    private val diagnosticsListener: DiagnosticsListener,
    private val scannerEventListener: AccessoryScannerListener,
    private val sessionEventListener: AccessorySessionListener,
    private val linkEventListener: AccessoryLinkListener,
    internal val accessories: Accessories,
    private val connectivityManager: ConnectivityManager,
    internal val eventEmitterRegister: EventEmitterRegister,
    private val uiCoroutineContext: CoroutineContext,
    private val backgroundCoroutineContext: CoroutineContext,
    private val promiseResolver: (promise: Promise, result: Any?) -> Unit,
    internal val axleLiveFitnessDataController: LiveFitnessDataController,
    private val liveFitnessSupport: LiveFitnessSupport,
    private val accessoryStateHandler: AccessoryStateHandler,
    private val getBuildVersionInt: () -> Int,
    internal val connectivityShared: ConnectivityShared,
    private val timeSupplier: () -> Long,
) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope by GlobalScope {

    /**
     * One emitter per module instance. initialize registers it with eventEmitterRegister and
     * onCatalystInstanceDestroy deregisters the same instance.
     */
    internal val reactEventEmitter: ConnectivityEventEmitter = ConnectivityEventEmitter(
        reactContext,
        ConnectivityMapper(objectMapper),
    )

    /**
     * Forwards live fitness callbacks to reactEventEmitter. Its liveFitnessDataListener is the
     * object registered in initialize and unregistered at teardown, so both calls must use this
     * same instance.
     */
    internal val liveFitnessReactListener: LiveFitnessReactListener = LiveFitnessReactListener(
        ConnectivityShared.connectivityLogger,
        reactEventEmitter,
    )

    // Removes the listener added by registerSyncEventListener; null when none is registered.
    private var deregisterSyncEventListener: (suspend () -> Unit)? = null

    /**
     * runBlocking keeps the bridge thread until all three registrations finish. The order is the
     * emitter, then the live fitness listener that emits through it, then the host lifecycle
     * listener that receives this module.
     */
    public override fun initialize(): Unit = runBlocking {
        AxleLog.info(TAG, "Initializing connectivity module")
        eventEmitterRegister.register(reactEventEmitter)
        axleLiveFitnessDataController.registerListener(
            liveFitnessReactListener.liveFitnessDataListener,
        )
        reactContext.addLifecycleEventListener(ConnectivityModuleHostLifecycleListener(this@ConnectivityModule))
    }

    /**
     * Tears down in reverse: the live fitness listener first, then the emitter, then any stored
     * sync event deregistration function, which is called and cleared. The superclass hook runs
     * last. runBlocking is needed because the stored deregistration function is a suspend
     * function.
     */
    public override fun onCatalystInstanceDestroy(): Unit = runBlocking {
        AxleLog.info(TAG, "Deregister react Listener and react event emitter in connectivity module")
        axleLiveFitnessDataController.unregisterListener(liveFitnessReactListener.liveFitnessDataListener)
        eventEmitterRegister.deregister(reactEventEmitter)
        deregisterSyncEventListener?.invoke()
        deregisterSyncEventListener = null
        super.onCatalystInstanceDestroy()
    }

    public override fun getName(): String {
        return "BluetoothConnectivity"
    }

    /**
     * Builds the constants by adding the name table to an empty map, so the result holds exactly
     * the 20 event names, each mapped to itself, for JS to reference.
     */
    public override fun getConstants(): Map<String, Any?> = mutableMapOf<String, Any?>().let { result ->
        result + mapOf(
            EVENT_BLUETOOTH_ACCESSORY_LINK_STATUS_CHANGED to EVENT_BLUETOOTH_ACCESSORY_LINK_STATUS_CHANGED,
            EVENT_BLUETOOTH_ACCESSORY_SCAN_RESULT to EVENT_BLUETOOTH_ACCESSORY_SCAN_RESULT,
            EVENT_BLUETOOTH_ACCESSORY_SCAN_FINISHED to EVENT_BLUETOOTH_ACCESSORY_SCAN_FINISHED,
            EVENT_BLUETOOTH_ACCESSORY_MESSAGE_RECEIVED to EVENT_BLUETOOTH_ACCESSORY_MESSAGE_RECEIVED,
            EVENT_BLUETOOTH_ACCESSORY_ERROR_OCCURRED to EVENT_BLUETOOTH_ACCESSORY_ERROR_OCCURRED,
            EVENT_BLUETOOTH_ACCESSORY_AVAILABILITY_STATE_CHANGED to EVENT_BLUETOOTH_ACCESSORY_AVAILABILITY_STATE_CHANGED,
            EVENT_BLUETOOTH_ACCESSORY_CONNECTED to EVENT_BLUETOOTH_ACCESSORY_CONNECTED,
            EVENT_BLUETOOTH_ACCESSORY_CONNECT_FAILED to EVENT_BLUETOOTH_ACCESSORY_CONNECT_FAILED,
            EVENT_BLUETOOTH_ACCESSORY_DISCONNECTED to EVENT_BLUETOOTH_ACCESSORY_DISCONNECTED,
            EVENT_BLUETOOTH_ACCESSORY_GET_MANAGED_ACCESSORIES to EVENT_BLUETOOTH_ACCESSORY_GET_MANAGED_ACCESSORIES,
            EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_ENABLED to EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_ENABLED,
            EVENT_BLUETOOTH_ACCESSORY_GET_ODC_CONFIGURATION_RECEIVED_MESSAGE to EVENT_BLUETOOTH_ACCESSORY_GET_ODC_CONFIGURATION_RECEIVED_MESSAGE,
            EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLED to EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLED,
            EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLE_FAILED to EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLE_FAILED,
            EVENT_UPDATE_LIVE_FITNESS_DATA to EVENT_UPDATE_LIVE_FITNESS_DATA,
            EVENT_MESSAGE_INCOMING to EVENT_MESSAGE_INCOMING,
            EVENT_LIVE_FITNESS_DATA_ERROR to EVENT_LIVE_FITNESS_DATA_ERROR,
            EVENT_BLUETOOTH_ACCESSORY_WIFI_INFORMATION_RECEIVED to EVENT_BLUETOOTH_ACCESSORY_WIFI_INFORMATION_RECEIVED,
            HISTORICAL_FITNESS_SPEED_COLLECTION_ERROR to HISTORICAL_FITNESS_SPEED_COLLECTION_ERROR,
            EVENT_BLUETOOTH_ACCESSORY_CALIBRATION_STATE_CHANGED to EVENT_BLUETOOTH_ACCESSORY_CALIBRATION_STATE_CHANGED,
        )
    }

    /**
     * Public constructor used by ConnectivityPackage. It fixes the UI context to Dispatchers.Main
     * and the background context to Dispatchers.Default. Promises resolve with the
     * Jackson-serialized result, the SDK level comes from Build.VERSION.SDK_INT, the shared object
     * is ConnectivityShared and the clock is System.currentTimeMillis. The DelegatingEventEmitter
     * fills the eventEmitterRegister slot.
     */
    public constructor(
        reactContext: ReactApplicationContext,
        objectMapper: ObjectMapper,
        diagnosticsListener: DiagnosticsListener,
        scannerEventListener: AccessoryScannerListener,
        sessionEventListener: AccessorySessionListener,
        linkEventListener: AccessoryLinkListener,
        accessories: Accessories,
        connectivityManager: ConnectivityManager,
        eventEmitter: DelegatingEventEmitter,
        liveFitnessDataController: LiveFitnessDataController,
        liveFitnessSupport: LiveFitnessSupport,
        accessoryStateHandler: AccessoryStateHandler,
    ) : this(
        reactContext,
        objectMapper,
        diagnosticsListener,
        scannerEventListener,
        sessionEventListener,
        linkEventListener,
        accessories,
        connectivityManager,
        eventEmitter,
        Dispatchers.Main,
        Dispatchers.Default,
        { promise, result -> promise.resolve(objectMapper.serialize(result)) },
        liveFitnessDataController,
        liveFitnessSupport,
        accessoryStateHandler,
        { Build.VERSION.SDK_INT },
        ConnectivityShared,
        { System.currentTimeMillis() },
    )

    // Rejects the promise (when given) and returns null if the map can't be read or converted.
    private fun deserializeAccessory(accessoryId: ReadableMap, promise: Promise? = null): Accessory? {
        // Reads the map into an AccessoryId with Jackson, then converts it. An IOException or
        // IllegalArgumentException from either step is logged under the redacted accessory name
        // and becomes null. Any other exception type reaches the caller.
        return try {
            objectMapper.deserialize<AccessoryId>(accessoryId).toAccessory()
        } catch (e: IOException) {
            val message = "Unable to deserialize ${accessoryRedactedName()}"
            AxleLog.error(TAG, message, e)
            promise?.reject(message, e)
            null
        } catch (e: IllegalArgumentException) {
            val message = "Unable to convert ${accessoryRedactedName()} to Accessory"
            AxleLog.error(TAG, message, e)
            promise?.reject(message, e)
            null
        }
    }

    /**
     * Runs on the UI context whatever context the caller is in, and callers await the Deferred. It
     * returns null both for an unreadable map, without rejecting any promise, and for an accessory
     * that has no session.
     */
    private fun getAccessorySession(accessoryId: ReadableMap): Deferred<AccessorySession?> =
        async(uiCoroutineContext) {
            val accessory = deserializeAccessory(accessoryId)
            if (accessory != null) {
                accessories.getSession(accessory)
            } else {
                null
            }
        }

    @ReactMethod
    public fun isBluetoothClassicSupported(promise: Promise) {
        AxleLog.debug(TAG, "isBluetoothSupported")
        promise.resolve(
            reactContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH),
        )
    }

    @ReactMethod
    public fun isBluetoothLESupported(promise: Promise) {
        AxleLog.debug(TAG, "isBluetoothLESupported")
        promise.resolve(
            reactContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE),
        )
    }

    @ReactMethod
    public fun isBluetoothAuthorized(promise: Promise) {
        AxleLog.debug(TAG, "isBluetoothAuthorized")
        promise.resolve(true)
    }

    @ReactMethod
    public fun isBluetoothEnabled(promise: Promise) {
        AxleLog.debug(TAG, "isBluetoothEnabled")

        // getSystemService can return null, and so can the adapter. Either case resolves false, as
        // does a disabled adapter.
        val bluetoothManager: BluetoothManager? =
            reactContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        val isBluetoothEnabled: Boolean = bluetoothManager?.adapter?.isEnabled ?: false

        promise.resolve(isBluetoothEnabled)
    }

    @ReactMethod
    public fun isLocationEnabled(promise: Promise) {
        AxleLog.debug(TAG, "isLocationEnabled")
        // Resolves whether the coarse location permission is granted. It does not check whether
        // location services are switched on.
        val locationIsEnabled =
            ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        promise.resolve(
            locationIsEnabled,
        )
    }

    @ReactMethod
    public fun isOdcEnabled(accessoryId: ReadableMap, promise: Promise): Job = launch(backgroundCoroutineContext) {
        AxleLog.debug(TAG, "isOdcEnabled")
        // An unreadable map rejects the promise inside deserializeAccessory and ends the coroutine
        // here.
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        // Looks up the device group for the accessory's address. The two observer objects receive
        // the result or the error together with the promise and module.
        accessories.deviceSupplier
            .getDeviceGroup(accessory.address)
            .subscribe(
                ConnectivityModuleIsOdcEnabledOnDeviceGroup(this@ConnectivityModule, promise),
                ConnectivityModuleIsOdcEnabledOnError(promise),
            )
    }

    @ReactMethod
    public fun startScan(): Job = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "startScan")
        // Runs on the UI context with the injected scannerEventListener. cancelScan passes the
        // same listener instance.
        accessories.getScanner().startScan(scannerEventListener)
    }

    @ReactMethod
    public fun cancelScan(): Job = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "cancelScan")
        accessories.getScanner().cancelScan(scannerEventListener)
    }

    @ReactMethod
    public fun getConnectedAccessories(
        promise: Promise,
    ): Job = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "getConnectedAccessories")
        // Converts each active session's accessory back into an AccessoryId and serializes it, so
        // JS receives the same shape it passes into the other methods. No active sessions resolves
        // an empty array.
        promise.resolve(
            WritableNativeArray().also { outArray ->
                accessories.getActiveSessions().forEach {
                    outArray.pushMap(objectMapper.serialize(it.accessory.toAccessoryId()))
                }
            },
        )
    }

    /**
     * Enum type used for describing the bluetooth device's connection status
     *
     * @property payloadValue String value to be sent to JS
     */
    internal enum class AccessoryStatus(val payloadValue: String) {
        /**
         * getAccessoryStatus returns UNDEFINED for a session that exists but is not connected, and
         * DISCONNECTED when there is no session at all.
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

        // Converts each bonded device with toWritableMap and pushes it in the order returned. No
        // bonded devices resolves an empty array.
        val promiseArray = Arguments.createArray()
        val bondedDevices = accessories.bluetoothBondMonitor.getBondedDevices()
        bondedDevices.forEach {
            promiseArray.pushMap(it.toWritableMap())
        }
        promise.resolve(promiseArray)
    }

    @ReactMethod
    fun deregisterDevice(accessoryId: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        // Runs on the UI context. The body subscribes to the deregistration and settles the
        // promise from the RxJava callbacks rather than here.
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
            AxleLog.debug(TAG, "getAccessoryStatus for ${accessoryRedactedName()}")
            // Resolves the enum's payload string, e.g. "Connected", not the enum itself.
            promise.resolve(getAccessoryStatus(accessoryId).payloadValue)
        }

    @ReactMethod
    fun getAccessorySessionStatus(accessoryId: ReadableMap, promise: Promise) =
        launch(backgroundCoroutineContext) {
            // Timing starts before deserialization and ends after the promise is settled, so
            // ExecutionTime covers the whole query. If timeSupplier returns 100 and then 145, 45.0
            // is recorded. An unreadable map returns early and records nothing.
            val startExecutionTime = timeSupplier()
            AxleLog.debug(
                TAG,
                "getAccessorySessionStatus for ${accessoryRedactedName()}"
            )

            val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch // invalid input
            val manager = connectivityShared.accessorySessionStatusManager
            val accessorySessionStatus = manager.queryState(accessory)
            // The status is first converted with serialize and then passed to promiseResolver.
            // Under the public constructor, that resolver serializes it again with the object
            // mapper.
            promiseResolver(promise, accessorySessionStatus.serialize())

            val endExecutionTime = timeSupplier()
            connectivityShared.metricsRecorder.recordTimer(
                "getAccessorySessionStatus",
                "ExecutionTime",
                (endExecutionTime - startExecutionTime).toDouble()
            )
        }

    /**
     * [ReactMethod] Link to accessory index at ui thread
     * @param accessoryId for the accessory's id
     */
    @ReactMethod
    fun linkAccessory(accessoryId: ReadableMap) = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "linkAccessory for ${accessoryRedactedName()}")
        val deserializedAccessory =
            deserializeAccessory(accessoryId = accessoryId) // ignore invalid input for now
        // No promise is involved, so an unreadable map is only logged by deserializeAccessory and
        // the call does nothing. Link outcomes go to linkEventListener.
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
        val deserializedAccessory =
            deserializeAccessory(accessoryId = accessoryId) // ignore invalid input for now
        // Unlinking uses the same linkEventListener that linkAccessory passes, and an unreadable
        // map likewise does nothing.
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
            // No promise is passed to deserializeAccessory, so it does not reject on its own. A
            // null accessory reaches the elvis and becomes a PromiseRejection coded
            // InvalidInputException. Any exception from bonding is logged and rethrown as a
            // PromiseException coded DeviceBondException.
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
            // Mirrors bondAccessory, calling unbondAccessory instead, with the same two error
            // codes.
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
                        throw PromiseException("DeviceBondException", e)
                    }
                }
                ?: throw PromiseRejection(
                    "InvalidInputException",
                    "Can't deserialize ${accessoryRedactedName()}"
                )
        }

    /**
     * onReactNativeReady marks React Native as being ready to receive communications from the
     * accessory identified by the accessoryId. If the accessory is already connected,
     * [AccessorySessionListener.onAccessorySessionConnected] is invoked for it.
     *
     * @param accessoryId serialized representation of the Accessory object.
     */
    @ReactMethod
    fun onReactNativeReady(accessoryId: ReadableMap) =
        launch(uiCoroutineContext) {
            AxleLog.debug("BluetoothConnectivity", "React Native is ready for ${accessoryRedactedName()}")
            // The map is read twice: once here for the listener call and once more inside
            // getAccessoryStatus.
            val accessory = deserializeAccessory(accessoryId) ?: return@launch
            val accessoryStatus = getAccessoryStatus(accessoryId)
            AxleLog.debug(
                "BluetoothConnectivity",
                "Accessory status is ${accessoryStatus.payloadValue} when ReactNativeReady for ${accessoryRedactedName()}"
            )
            // Only a connected session replays onAccessorySessionConnected. An unconnected or
            // missing session does nothing.
            if (accessoryStatus == AccessoryStatus.CONNECTED) {
                sessionEventListener.onAccessorySessionConnected(accessory)
            }
        }

    /**
     * clearAccessoryKeys is called to clear keys for the accessory.
     *
     * @param accessoryId identifier of the accessory
     */
    @ReactMethod
    fun clearAccessoryKeys(accessoryId: ReadableMap) =
        launch(uiCoroutineContext) {
            AxleLog.debug("BluetoothConnectivity", "clearKeysForAccessory")
            deserializeAccessory(accessoryId)?.let { accessory ->
                AxleLog.debug("BluetoothConnectivity", "Clearing keys for accessory")
                // Keys are invalidated by the accessory's address. An unreadable map skips this
                // silently.
                accessories.keyInvalidator.invalidateAllCryptoKeys(accessory.address)
            }
        }

    /**
     * connectAccessory connects to the accessory. An accessory that is already linked is handed
     * over to ODC; otherwise a session is created if needed and connected.
     *
     * @param accessoryId identifier of the accessory
     */
    @ReactMethod
    fun connectAccessory(accessoryId: ReadableMap) =
        launch(uiCoroutineContext) {
            AxleLog.debug("BluetoothConnectivity", "connectAccessory for ${accessoryRedactedName()}")
            val accessory = deserializeAccessory(accessoryId) ?: return@launch

            // The Single's outcome is awaited through the deferred handed to
            // DeferredDisposableSingleObserver. The 15-second timeout makes the Single fail when
            // the answer is slow.
            val hasDeviceGroupSubject: CompletableDeferred<Boolean> = CompletableDeferred()
            accessories
                .deviceSupplier
                .hasDeviceGroup(accessory.address)
                .timeout(15, TimeUnit.SECONDS)
                .subscribeWith(DeferredDisposableSingleObserver(hasDeviceGroupSubject))

            // Any exception from await, including one caused by the timeout, is logged and treated
            // as false. That is the path on which a missing session is created and connected.
            val hasDeviceGroup =
                try {
                    hasDeviceGroupSubject.await()
                } catch (e: Exception) {
                    AxleLog.error(
                        "BluetoothConnectivity", "Failed to determine if accessory is known, assuming it is not", e
                    )
                    false
                }

            // An existing session is reused. Without one, an accessory with a device group is
            // handed to odcDeviceSupplier and the coroutine ends. Otherwise a new session is
            // created.
            val session =
                accessories.getSession(accessory) ?: run {
                    if (hasDeviceGroup) {
                        AxleLog.info("BluetoothConnectivity", "accessory already linked, attempting connection through ODC")
                        connectivityShared.odcDeviceSupplier.connectionDesired(accessory)
                        return@launch
                    }
                    AxleLog.debug("BluetoothConnectivity", "Creating session for ${accessoryRedactedName()}")
                    accessories.createSession(accessory)
                }

            when {
                // Branches are checked in order. Connected or connecting sessions are left alone,
                // and connect runs only when there is no device group. An existing idle session
                // for an accessory with a device group matches no branch, so nothing happens.
                session.isConnected ->
                    AxleLog.debug(
                        "BluetoothConnectivity",
                        "Session already connected for ${accessoryRedactedName()}",
                    )
                session.isConnecting ->
                    AxleLog.debug(
                        "BluetoothConnectivity",
                        "Session connection in progress for ${accessoryRedactedName()}",
                    )
                !hasDeviceGroup -> {
                    AxleLog.debug("BluetoothConnectivity", "Connecting session for ${accessoryRedactedName()}")
                    session.connect()
                }
            }
        }

    /**
     * disconnectAccessory is called to disconnect the accessory.
     *
     * @param accessoryId identifier of the accessory
     */
    @ReactMethod
    fun disconnectAccessory(accessoryId: ReadableMap) =
        launch(uiCoroutineContext) {
            AxleLog.debug("BluetoothConnectivity", "disconnectAccessory for ${accessoryRedactedName()}")
            // release runs only on a found session. A null lookup, whether from an unreadable map
            // or from no session, only logs.
            getAccessorySession(accessoryId).await()?.also { session ->
                AxleLog.debug(
                    "BluetoothConnectivity",
                    "Releasing session for ${accessoryRedactedName()}"
                )
                session.release()
            } ?: logErrorAccessorySessionNotFound(accessoryId)
        }

    /**
     * resetConnection sends a ResetConnection message to the accessory.
     *
     * @param accessoryId identifier of the accessory
     */
    @ReactMethod
    fun resetConnection(accessoryId: ReadableMap) =
        launch(backgroundCoroutineContext) {
            AxleLog.debug("BluetoothConnectivity", "resetConnection for ${accessoryRedactedName()}")
            // A missing session logs and ends the coroutine. This method has no promise, so any
            // failure from resetConnection is caught by runCatching and only logged, together with
            // the redacted accessory name.
            val session =
                getAccessorySession(accessoryId).await() ?: run {
                    logErrorAccessorySessionNotFound(accessoryId)
                    return@launch
                }
            runCatching {
                val errorCode =
                    ConnectivityShared.resetConnectionProvider.resetConnection(session)
                AxleLog.debug(
                    "BluetoothConnectivity",
                    "Successfully sent ResetConnection message to ${accessoryRedactedName()} and received error code $errorCode",
                )
            }.onFailure {
                AxleLog.error(
                    "BluetoothConnectivity",
                    "Failed to send ResetConnection message to ${accessoryRedactedName()}",
                    it,
                )
            }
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
        // A missing session rejects with a plain Exception. A null provider result becomes a
        // RuntimeException so it shares the catch path. The catch rejects with whatever Throwable
        // arrives.
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        try {
            val deviceInformation =
                ConnectivityShared
                    .deviceInformationProvider
                    .getDeviceInformation(session)
                    ?.let { it.context() }
                    ?: throw RuntimeException("No device information provided from ${accessoryRedactedName()}")
            AxleLog.info(TAG, "Received device information from Accessory")
            promise.resolve(objectMapper.serialize(deviceInformation))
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
        // Same flow as getDeviceInformation, using the configuration provider and its context().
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
                    ?.let { it.context() }
                    ?: throw RuntimeException("No device configuration provided from Accessory")
            AxleLog.info(TAG, "Received device configuration from Accessory")
            promise.resolve(objectMapper.serialize(deviceConfiguration))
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
            // Same flow as getDeviceInformation, except that context() is called directly on the
            // provider's result. Anything thrown there or during serialization rejects the
            // promise.
            val firmwareInformation =
                ConnectivityShared.firmwareInformationProvider.getFirmwareInformation(session).context()
            AxleLog.info(TAG, "Received firmware information from Accessory")
            promise.resolve(objectMapper.serialize(firmwareInformation))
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
        // An unreadable map rejects and returns. Otherwise the handler is called with true and no
        // sync trigger, and the promise resolves null only after that call returns.
        // initiateFitnessDataSync passes false and a parsed trigger instead.
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        connectivityManager.getFitnessDataHandler.getAllFitnessData(accessory, true, null)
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

        try {
            // parseSyncReason runs while the arguments are evaluated, so an unknown reason throws
            // IllegalArgumentException before the handler runs, and the catch rejects. For
            // example, "PULL_TO_REFRESH" maps to USER_INITIATED_IN_APP. An
            // IllegalArgumentException from the handler is rejected the same way.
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

    @ReactMethod
    fun startLiveFitnessData(accessoryId: ReadableMap, categories: ReadableArray, promise: Promise): Job = launch(backgroundCoroutineContext) {
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        // Category numbers become a set before the controller call. Inside the try, any Exception
        // the controller throws rejects the promise, and success resolves null.
        val dataCategories = mapArrayToCategorySet(categories)
        try {
            AxleLog.debug(TAG, "Start Live Fitness Data for cateogies: ${dataCategories.joinToString(prefix = "{", postfix = "}")}")
            axleLiveFitnessDataController.startLiveFitnessData(accessory, dataCategories)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun stopLiveFitnessData(accessoryId: ReadableMap, categories: ReadableArray, promise: Promise): Job = launch(backgroundCoroutineContext) {
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        // Mirrors startLiveFitnessData: categories become a set, and the controller's stop call
        // resolves null or rejects with its exception.
        val dataCategories = mapArrayToCategorySet(categories)
        try {
            AxleLog.debug(TAG, "Stop Live Fitness Data for cateogies: ${dataCategories.joinToString(prefix = "{", postfix = "}")}")
            axleLiveFitnessDataController.stopLiveFitnessData(accessory, dataCategories)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun registerSyncEventListener(promise: Promise) {
        // A new SyncEventReactListener is created per call, and every sync event is forwarded to
        // it.
        val listener = SyncEventReactListener(reactContext)
        // Launched in GlobalScope on its default dispatcher, not on the injected contexts. The
        // returned deregistration function is stored for the deregister method and for
        // onCatalystInstanceDestroy. A second call overwrites the stored function.
        GlobalScope.launch {
            try {
                val delegatingSyncStateEventListener = connectivityShared.delegatingSyncStateEventListener
                val deregisterFn = delegatingSyncStateEventListener.addListener { event -> listener.onSyncEvent(event) }
                deregisterSyncEventListener = deregisterFn
                promise.resolve(null)
            }
            catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun deregisterSyncEventListener(promise: Promise) {
        // Invokes and clears any stored deregistration function. With nothing stored, it simply
        // resolves null.
        GlobalScope.launch {
            deregisterSyncEventListener?.invoke()
            deregisterSyncEventListener = null
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getCurrentSyncState(promise: Promise): Job = launch(backgroundCoroutineContext) {
        // Resolves a React-ready serialization of the orchestrator's state for all syncs it
        // tracks.
        val orchestrator = connectivityManager.fitnessSyncEventOrchestrator
        val stateMap = orchestrator.getStateForAllSyncs()
        promise.resolve(stateMap.serializeForReact())
    }

    @ReactMethod
    fun getDiagnostics(accessoryId: ReadableMap, diagnosticsType: Double): Job = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "getDiagnostics for Accessory with diagnostics type $diagnosticsType")
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            logErrorAccessorySessionNotFound(accessoryId)
            return@launch
        }

        // JS sends the type as a Double, which toInt truncates before the lookup, so 2.0 becomes
        // 2. A number the enum does not define falls back to UNRECOGNIZED and reaches the logging
        // branch. This method has no promise, so a missing session is only logged.
        val diagnosticsTypeEnum = DiagnosticsType.forNumber(diagnosticsType.toInt()) ?: DiagnosticsType.UNRECOGNIZED
        when (diagnosticsTypeEnum) {
            // Crash reports and logs both go to initiateDiagnosticsUpload with the chosen enum.
            // Sensor data uses handleSensorData with only the session.
            DiagnosticsType.CRASH_REPORT, DiagnosticsType.LOG -> {
                diagnosticsListener.initiateDiagnosticsUpload(session, diagnosticsTypeEnum)
            }
            DiagnosticsType.SENSOR_DATA -> {
                diagnosticsListener.handleSensorData(session)
            }
            else -> {
                AxleLog.error(TAG, "Unrecognized diagnostics type $diagnosticsType")
            }
        }
    }

    @ReactMethod
    fun sendStartSetup(accessoryId: ReadableMap, promise: Promise): Job = launch(uiCoroutineContext) {
        // Runs the suspend body on the UI context. The promise is settled later from the request's
        // callbacks.
        sendStartSetupBody(accessoryId, promise)
    }

    @ReactMethod
    fun sendCompleteSetup(accessoryId: ReadableMap, setupCode: Double, promise: Promise): Job = launch(uiCoroutineContext) {
        // The Double setup code is passed through. The body treats 0.0 as false and any other
        // value as true.
        sendCompleteSetupBody(setupCode, accessoryId, promise)
    }

    @ReactMethod
    fun setProfileData(accessoryId: ReadableMap, feature: String, value: String, updateOptions: ReadableMap, promise: Promise) = launch(uiCoroutineContext) {
        // Checks run in order: feature, then value, then accessory. A non-numeric feature or value
        // resolves false, and an unreadable map rejects. For example, feature "12" with value
        // "abc" resolves false before the accessory is read. The state returned by
        // setAccessoryState is resolved as is.
        AxleLog.debug(MODULE_TAG, "setProfileData for Accessory with feature $feature, value $value, updateOptions $updateOptions")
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
        // The value already arrives as a Boolean, so only the feature string is parsed. An
        // unreadable map rejects, and the written state is resolved as is.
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
        // Parses feature and value to Int, resolving false on a non-numeric string. It then writes
        // an IntState with the options read by toUpdateOptions.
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
        // A missing session rejects. Otherwise the promise resolves null when no update is
        // reported, or the serialized context of the InventoryUpdate. Any throwable from the check
        // or the serialization rejects.
        val accessorySession = getAccessorySession(accessoryId).await()
        if (accessorySession == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        runCatching {
            val deviceFirmwareUpdate: InventoryUpdate? = ConnectivityShared.connectivityKotaDownloader.checkForAvailableDeviceFirmwareUpdate(accessorySession)
            val writableMap: WritableNativeMap? = deviceFirmwareUpdate?.let { objectMapper.serialize(it.context()) }
            promise.resolve(writableMap)
        }.onFailure { promise.reject(it) }
    }

    @ReactMethod
    fun performOnDemandDeviceFirmwareUpdate(accessoryId: ReadableMap, promise: Promise): Job = launch(backgroundCoroutineContext) {
        // Resolves null once performOnDemandDeviceFirmwareUpdate returns. A missing session or any
        // throwable from the update rejects.
        val accessorySession = getAccessorySession(accessoryId).await()
        if (accessorySession == null) {
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
            return@launch
        }
        runCatching {
            ConnectivityShared.connectivityKotaDownloader.performOnDemandDeviceFirmwareUpdate(accessorySession)
            promise.resolve(null)
        }.onFailure { promise.reject(it) }
    }

    @ReactMethod
    fun getSupportedFirmwareVersions(deviceType: String, promise: Promise) = launch(backgroundCoroutineContext) {
        // Only IllegalConfigurationException is turned into a rejection here. Each bound of the
        // range is sent twice: as encodeVersion output and as its version name.
        val firmwareVersionRange = try {
            connectivityShared.healthechSupportedFirmwareVersions.getSupportedFirmwareVersions(deviceType)
        } catch(e: IllegalConfigurationException) {
            AxleLog.error("BluetoothConnectivity", "Failed to retrieve supported firmware versions", e)
            promise.reject(e)
            return@launch
        }
        AxleLog.info("BluetoothConnectivity", "Supported FW version range is $firmwareVersionRange")
        val firmwareVersionRangeDto = SupportedFirmwareVersions(
            minimumVersion = firmwareVersionRange.minimum.encodeVersion(),
            minimumVersionName = firmwareVersionRange.minimum.versionName,
            maximumVersion = firmwareVersionRange.maximum.encodeVersion(),
            maximumVersionName = firmwareVersionRange.maximum.versionName,
        )
        promiseResolver(promise, firmwareVersionRangeDto)
    }

    /**
     * Converts the given React map to encoded ingestion data, enqueues it on the ingestion service
     * upload queue, reports the sync stage events and starts upload processing.
     * @return Promise resolving true once the encoded ingestion data has been added
     */
    @ReactMethod
    fun enqueueEncodedIngestionData(
        encodedIngestionDataMap: ReadableMap,
        promise: Promise
    ) = promise.runAsync {
        // Order of steps: convert the map, pause upload processing, enqueue, report three stage
        // events, then start processing. Only IllegalArgumentException from the conversion is
        // caught. A null queue fails checkNotNull with IllegalStateException, which propagates out
        // of this block.
        try {
            val encodedIngestionData = encodedIngestionDataMap.toEncodedIngestionData()
            connectivityManager.uploadFitnessDataHandler.pauseProcessing()

            val uploadQueue = checkNotNull(connectivityManager.ingestionServiceUploadQueue.getQueue()) {
                "Ingestion Service queue has not been initialized"
            }
            // The queue receives a one-element list holding this ingestion data.
            uploadQueue.enqueue(listOf(encodedIngestionData))

            AxleLog.info(
                "BluetoothConnectivity",
                "Enqueued test data on the ingestion service upload queue: " +
                        encodedIngestionData
            )
            // Three events are reported back to back for the same traceId: download IN_PROGRESS,
            // download COMPLETE, then upload NOT_STARTED. Each is stamped with
            // System.currentTimeMillis, not timeSupplier. The traceId assertion relies on
            // toEncodedIngestionData reading it with requireString.
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                traceId = encodedIngestionData.ingestionMetadata.traceId!!,
                stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
                updatedState = StageState.IN_PROGRESS,
                eventTimeMillis = System.currentTimeMillis(),
                syncStartMillis = encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryDeviceType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                traceId = encodedIngestionData.ingestionMetadata.traceId!!,
                stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
                updatedState = StageState.COMPLETE,
                eventTimeMillis = System.currentTimeMillis(),
                syncStartMillis = encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryDeviceType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                traceId = encodedIngestionData.ingestionMetadata.traceId!!,
                stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
                updatedState = StageState.NOT_STARTED,
                eventTimeMillis = System.currentTimeMillis(),
                syncStartMillis = encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryDeviceType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )

            // Restarts the paused uploader for this traceId with USER_INITIATED_IN_APP as its only
            // trigger.
            connectivityManager.uploadFitnessDataHandler.startProcessing(
                UploaderContext.Sync(
                    encodedIngestionData.ingestionMetadata.traceId,
                    listOf(SyncTrigger.USER_INITIATED_IN_APP)
                )
            )

            promise.resolve(true)
        } catch (e: IllegalArgumentException) {
            // Both the log message and the rejection include the whole input map.
            val msg = "Could not convert react message to EncodedFitnessData: " +
                    encodedIngestionDataMap
            AxleLog.error("BluetoothConnectivity", msg, e)
            promise.reject(msg, e)
        }
    }

    /**
     * No arguments
     * Determines whether the currently connected accessory supports live fitness.
     * @return {Promise} the raw value of the live fitness support status
     */
    @ReactMethod
    fun supportsLiveFitness(promise: Promise) = launch(backgroundCoroutineContext) {
        // Resolves the status's rawValue, not the status object. Any Exception rejects with a
        // fixed message.
        try {
            val supportsLiveFitnessStatus = liveFitnessSupport.supportsLiveFitness()
            AxleLog.info(
                "BluetoothConnectivity",
                "Currently connected accessory supports live fitness status: " +
                        supportsLiveFitnessStatus.rawValue
            )
            promise.resolve(supportsLiveFitnessStatus.rawValue)
        } catch (e: Exception) {
            promise.reject("Failed to determine live fitness support.", e)
        }
    }

    @ReactMethod
    fun getMostRecentCompletedFitnessUpload(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        // An unreadable map rejects with IllegalArgumentException. Otherwise the last upload
        // stored for the address is converted to string timestamps, and no stored upload resolves
        // null through promiseResolver.
        val accessory = deserializeAccessory(accessoryId)
        if (accessory == null) {
            promise.reject(IllegalArgumentException("ReadableMap not able to deserialize into accessory"))
        } else {
            val upload = connectivityManager.lastCompletedFitnessUploadStore.getLastCompletedFitnessUpload(accessory.address)
            promiseResolver(promise, upload?.let { it.convertForReactBridge() })
        }
    }

    @ReactMethod
    fun supportsCompanionDevicePairing(promise: Promise) {
        // Companion pairing is gated on API level 26 or higher. The three companion methods below
        // repeat the same check against getBuildVersionInt.
        promise.resolve(getBuildVersionInt() >= 26)
    }

    @SuppressLint("NewApi")
    @ReactMethod
    fun isCompanionDevice(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        // An unreadable map is rejected inside deserializeAccessory and the let body is skipped.
        // Below API 26 the promise rejects with IllegalStateException.
        val accessory = deserializeAccessory(accessoryId, promise)
        accessory?.let {
            if (getBuildVersionInt() >= 26) {
                promise.resolve(accessories.companionDeviceModule.isCompanionDevice(accessory.address))
            } else {
                promise.reject(IllegalStateException("Cannot call method when supportsCompanionDevicePairing returns false"))
            }
        }
    }

    @SuppressLint("CheckResult", "NewApi")
    @ReactMethod
    fun requestCompanionDevice(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        // An unreadable map is rejected inside deserializeAccessory. Below API 26 the promise
        // rejects and the coroutine ends before any request is made.
        val accessory = deserializeAccessory(accessoryId, promise)
        accessory?.let {
            if (getBuildVersionInt() < 26) {
                promise.reject(IllegalStateException("Cannot call method when supportsCompanionDevicePairing returns false"))
                return@launch
            }

            // The association Single is awaited through this deferred, and the promise resolves
            // with the Boolean that await returns. CheckResult is suppressed because the value
            // returned by subscribeWith is not kept.
            val associationComplete = CompletableDeferred<Boolean>()
            accessories.companionDeviceModule.requestCompanionDevice(accessory.address)
                .subscribeWith(DeferredDisposableSingleObserver(associationComplete))
            promise.resolve(associationComplete.await())
        }
    }

    @SuppressLint("NewApi")
    @ReactMethod
    fun removeCompanionDevice(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        // Resolves null once removeCompanionDevice returns. Below API 26 the promise rejects with
        // IllegalStateException.
        val accessory = deserializeAccessory(accessoryId, promise)
        accessory?.let {
            if (getBuildVersionInt() >= 26) {
                accessories.companionDeviceModule.removeCompanionDevice(accessory.address)
                promise.resolve(null)
            } else {
                promise.reject(IllegalStateException("Cannot call method when supportsCompanionDevicePairing returns false"))
            }
        }
    }

    /**
     * Deregisters by the accessory's address. Success resolves true and any error resolves false,
     * so JS sees a failure as a false value rather than a rejection.
     */
    private fun deregisterDeviceBody(accessoryId: ReadableMap, promise: Promise) {
        AxleLog.debug("BluetoothConnectivity", "deregisterDevice")
        deserializeAccessory(accessoryId)?.let { accessory ->
            AxleLog.debug("BluetoothConnectivity", "Deregistering ${accessoryRedactedName()}")
            ConnectivityShared.registrationSupplier.deregister(accessory.address).subscribe(
                {
                    AxleLog.debug("BluetoothConnectivity", "Successfully deregistered device ${accessoryRedactedName()}")
                    promise.resolve(true)
                },
                { e ->
                    AxleLog.debug("BluetoothConnectivity", "Error in deregistering device ${accessoryRedactedName()}, e: $e")
                    promise.resolve(false)
                },
            )
        }
    }

    /**
     * A missing session logs and resolves false. Otherwise the start-setup request is bounded by
     * ACCESSORY_REQUEST_TIMEOUT seconds, and both callback objects receive the promise and the
     * same Ref.
     */
    private suspend fun sendStartSetupBody(accessoryId: ReadableMap, promise: Promise) {
        AxleLog.debug(BLUETOOTH_CONNECTIVITY, "sendStartSetup for Accessory")

        val session = getAccessorySession(accessoryId).await()

        if (session != null) {
            val disposeRef = Ref.ObjectRef<Disposable?>()
            disposeRef.element = null
            // The Ref's element is assigned only after subscribe returns. Until then, the callback
            // objects holding the Ref see null.
            disposeRef.element = session.deviceRepository.requestStartSetup().timeout(ACCESSORY_REQUEST_TIMEOUT, TimeUnit.SECONDS).subscribe(
                ConnectivityModuleSendStartSetupOnErrorCode(promise, disposeRef),
                ConnectivityModuleSendStartSetupOnError(promise, disposeRef),
            )
        } else {
            logErrorAccessorySessionNotFound(accessoryId)
            promise.resolve(false)
        }
    }

    private suspend fun sendCompleteSetupBody(setupCode: Double, accessoryId: ReadableMap, promise: Promise) {
        AxleLog.debug(
            "BluetoothConnectivity",
            "sendCompleteSetup for Accessory with code $setupCode",
        )

        val accessorySession: AccessorySession? =
            getAccessorySession(accessoryId).await()

        if (accessorySession != null) {

            // we will have an onNext and onError
            var disposable: Disposable? = null
            // A setupCode of 0.0 sends false and any other value sends true, so 1.0 sends true.
            // Both callbacks dispose through the captured variable, which holds the subscription
            // only after subscribe has returned.
            disposable = accessorySession.deviceRepository
                .requestCompleteSetup((setupCode != 0.0))
                .timeout(ACCESSORY_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                    { errorCode ->
                        AxleLog.debug(
                            "BluetoothConnectivity",
                            "Successfully sent CompleteSetup message to Accessory and " +
                                "received error code $errorCode",
                        )
                        // Resolves true only for Common.ErrorCode.SUCCESS. Any other error code
                        // resolves false rather than rejecting.
                        promise.resolve(errorCode == Common.ErrorCode.SUCCESS)
                        disposable?.dispose()
                    },
                    { e: Throwable ->
                        AxleLog.error(
                            "BluetoothConnectivity",
                            "Failed to send CompleteSetup message to Accessory",
                            e,
                        )
                        // An error, including the timeout, is logged and resolves false instead of
                        // rejecting.
                        promise.resolve(false)
                        disposable?.dispose()
                    },
                )
        } else {
            logErrorAccessorySessionNotFound(accessoryId)
            promise.resolve(false)
        }
    }

    /**
     * Queries the Accessory for a Boolean state, sending the result to promise.
     */
    private suspend fun getBooleanStateSuspend(
        feature: String,
        promise: Promise,
        accessoryId: ReadableMap,
    ) {
        // Parses the feature to Int, resolving false on failure. It then fetches the session,
        // resolving false when there is none, converts the number with StateFeature.from and
        // subscribes to the query.
        val stateFeatureName = feature
        val controlMessageInfo = "getBooleanState for Accessory with feature $stateFeatureName"
        AxleLog.debug("BluetoothConnectivity", "Validating input for $controlMessageInfo")
        val stateFeature = convertStringToIntOrFailPromise(stateFeatureName, promise) ?: return
        val session = getSessionFromAccessoryId(accessoryId, promise) ?: return
        val stateFeatureEnum = StateFeature.from(stateFeature)
        AxleLog.debug("BluetoothConnectivity", "Performing $controlMessageInfo")
        session
            .stateRepository
            .query(stateFeatureEnum)
            .subscribeWith(
                object : DisposableSubscriber<State>() {
                    override fun onNext(s: State) {
                        // Only a BOOLEAN value case resolves. Any other case rejects with a
                        // message naming the value case and its integer field.
                        if (s.valueCase == ValueCase.BOOLEAN) {
                            AxleLog.debug(
                                "BluetoothConnectivity",
                                "Successfully completed $controlMessageInfo retrieved value: ${s.boolean}",
                            )
                            promise.resolve(s.`boolean`)
                        } else {
                            promise.reject(
                                Exception(
                                    "Returned object ${s.valueCase} ${s.integer} is not boolean - $controlMessageInfo",
                                ),
                            )
                        }
                        // Disposing inside onNext cancels the subscription, so only the first
                        // State settles the promise.
                        dispose()
                    }

                    // Logs, rejects with the throwable and disposes this subscriber.
                    override fun onError(t: Throwable) {
                        AxleLog.error("BluetoothConnectivity", "Failed to query boolean state for Accessory with feature $stateFeatureName", t)
                        promise.reject(t)
                        dispose()
                    }

                    // Completion only disposes the subscriber.
                    override fun onComplete() {
                        dispose()
                    }
                },
            )
    }

    /**
     * Same steps as getBooleanStateSuspend, except that the subscription goes through
     * IntStateSubscriber.
     */
    private suspend fun getIntStateSuspend(feature: String, promise: Promise, accessoryId: ReadableMap) {
        val logInfo = "getIntState for Accessory with feature $feature"

        AxleLog.debug("BluetoothConnectivity", "Validating input for $logInfo")
        val featureInt = convertStringToIntOrFailPromise(feature, promise) ?: return

        // getSessionFromAccessoryId has already resolved false when this is null, so nothing more
        // is done in that case.
        val accessorySession = getSessionFromAccessoryId(accessoryId, promise)

        if (accessorySession != null) {
            val stateFeature: StateFeature = StateFeature.from(featureInt)
            AxleLog.debug("BluetoothConnectivity", "Performing $logInfo")
            accessorySession.stateRepository.query(stateFeature).subscribeWith(
                IntStateSubscriber(promise, logInfo)
            )
        }
    }

    /**
     * Settles the promise from the first State: an INTEGER value case resolves, and any other case
     * rejects, naming the case and its boolean field. Each path then disposes. Errors go through
     * the module's cleanupFailedStateMessageWithRejectThrowable, which is why this class is inner.
     */
    private inner class IntStateSubscriber(
        private val promise: Promise,
        private val controlMessageInfo: String,
    ) : DisposableSubscriber<State>() {
        override fun onNext(s: State) {
            if (s.valueCase == ValueCase.INTEGER) {
                AxleLog.debug("BluetoothConnectivity", "Successfully completed $controlMessageInfo retrieved value: ${s.integer}")
                promise.resolve(s.integer)
            } else {
                promise.reject(
                    Exception("Returned object ${s.valueCase} ${s.boolean} is not Integer - $controlMessageInfo"),
                )
            }
            dispose()
        }

        override fun onError(t: Throwable) {
            cleanupFailedStateMessageWithRejectThrowable(
                controlMessageInfo,
                promise,
                this,
                t,
            )
        }

        override fun onComplete() {
            dispose()
        }
    }

    /**
     * The reply is turned into JSON on an io() worker created for that reply, and the worker is
     * disposed in finally once the promise is settled. Only IOException from reading the data is
     * rejected there. Stream errors, including the timeout, reject through the error callback.
     */
    private suspend fun fetchFitnessData(
        continuationToken: String?,
        accessoryId: ReadableMap,
        promise: Promise,
    ) {
        AxleLog.debug("BluetoothConnectivity", "getFitnessData for Accessory with continuation token $continuationToken")
        val session = getAccessorySession(accessoryId).await()
        if (session != null) {
            // The token is decoded with Base64.DEFAULT flags, and a null token sends null to the
            // repository.
            val continuationTokenBytes = continuationToken?.let { Base64.decode(it, Base64.DEFAULT) }
            var disposable: Disposable? = null
            // doFinally disposes through the captured variable when the stream terminates or is
            // disposed.
            disposable = session.fitnessRepository
                .getFitnessData(continuationTokenBytes)
                .doFinally {
                    disposable?.dispose()
                }
                .timeout(ACCESSORY_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                    { fitnessDataSource ->
                        val worker = Schedulers.io().createWorker()
                        worker.schedule {
                            try {
                                val fitnessData = fitnessDataSource.context()

                                AxleLog.debug(
                                    "BluetoothConnectivity",
                                    "Received fitness data from Accessory",
                                )

                                promise.resolve(objectMapper.serialize(fitnessData))
                            } catch (e: IOException) {
                                AxleLog.error("BluetoothConnectivity", "Failed to read fitness data from Accessory", e)
                                promise.reject(e)
                            } finally {
                                worker.dispose()
                            }
                        }
                    },
                    { error ->
                        AxleLog.error("BluetoothConnectivity", "Failed to get fitness data from Accessory", error)
                        promise.reject(error)
                    },
                )
        } else {
            // A missing session rejects with the fixed "No session found" exception.
            rejectPromiseAccessorySessionNotFound(promise, accessoryId)
        }
    }

    /**
     * Resolves the promise false rather than rejecting when no session is found, and still returns
     * null so callers stop.
     */
    private suspend fun getSessionFromAccessoryId( accessoryId: ReadableMap, promise: Promise): AccessorySession? {
        val session = getAccessorySession(accessoryId).await()
        if (session == null) {
            logErrorAccessorySessionNotFound(accessoryId)
            promise.resolve(false)
        }
        return session
    }

    /**
     * Parses with String.toInt, so "42" gives 42, while "4.2", "abc" or "3000000000" throw
     * NumberFormatException. That is logged and resolves the promise false. Callers treat null as
     * the signal to return.
     */
    private fun convertStringToIntOrFailPromise(
        syncMethodContextId: String,
        promise: Promise
    ): Int? {
        return try {
            syncMethodContextId.toInt()
        } catch (e: NumberFormatException) {
            AxleLog.error(TAG, "Could not convert String $syncMethodContextId to Int.", e)
            promise.resolve(false)
            return null
        }
    }

    private fun logErrorAccessorySessionNotFound(accessoryId: ReadableMap) {
        // Logs a fixed message without any accessory details.
        AxleLog.error(TAG, "No session found for Accessory")
    }

    private fun rejectPromiseAccessorySessionNotFound(promise: Promise, accessoryId: ReadableMap) {
        // Rejects with a plain Exception carrying a fixed message.
        promise.reject(Exception("No session found for Accessory"))
    }

    /**
     * Logs, rejects the promise with the throwable, and disposes the subscription when one is
     * given. A null subscription skips disposal.
     */
    private fun cleanupFailedStateMessageWithRejectThrowable(unableToSyncMessage: String, promise: Promise, eventSubscription: Disposable?, throwable: Throwable){
        AxleLog.error(TAG, "Failed $unableToSyncMessage ", throwable)
        promise.reject(throwable)
        eventSubscription?.dispose()
    }

    private suspend fun getAccessoryStatus(accessoryId: ReadableMap): AccessoryStatus {
        val session = getAccessorySession(accessoryId).await()
        // A connected session gives CONNECTED, and a session that exists but is not connected,
        // connecting included, gives UNDEFINED. No session or an unreadable map gives
        // DISCONNECTED. The let block never yields null, so the elvis applies only to a missing
        // session.
        return session?.let {
            if (session.isConnected) {
                AccessoryStatus.CONNECTED
            } else {
                AccessoryStatus.UNDEFINED
            }
        } ?: AccessoryStatus.DISCONNECTED
    }

    @Throws(IllegalArgumentException::class)
    private fun parseSyncReason(reason: String): SyncTrigger? {
        // Five JS strings map to three triggers. LIVE_WORKOUT_ONGOING, MANUAL_WORKOUT_COMPLETION
        // and PULL_TO_REFRESH all give USER_INITIATED_IN_APP. The return type is nullable, but
        // each branch returns a trigger or throws.
        return when (reason) {
            SYNC_REASON_APP_FOREGROUND -> SyncTrigger.APP_FOREGROUND
            SYNC_REASON_DEVICE_CONNECTED -> SyncTrigger.USER_INITIATED_ON_ACCESSORY
            SYNC_REASON_LIVE_WORKOUT_ONGOING -> SyncTrigger.USER_INITIATED_IN_APP
            SYNC_REASON_MANUAL_WORKOUT_COMPLETION -> SyncTrigger.USER_INITIATED_IN_APP
            SYNC_REASON_PULL_TO_REFRESH -> SyncTrigger.USER_INITIATED_IN_APP
            else ->
                throw IllegalArgumentException("Unable to parse sync reason, $reason, as a supported SyncTrigger.")
        }
    }

    public companion object {
        /**
         * TAG and MODULE_TAG hold the same string that getName returns.
         */
        internal const val TAG: String = "BluetoothConnectivity"
        internal const val MODULE_TAG = "BluetoothConnectivity"
        // Sync Reasons
        private const val SYNC_REASON_APP_FOREGROUND = "APP_FOREGROUNDED"
        private const val SYNC_REASON_DEVICE_CONNECTED = "DEVICE_CONNECTED"
        private const val SYNC_REASON_LIVE_WORKOUT_ONGOING = "LIVE_WORKOUT_ONGOING"
        private const val SYNC_REASON_MANUAL_WORKOUT_COMPLETION = "MANUAL_WORKOUT_COMPLETION"
        private const val SYNC_REASON_PULL_TO_REFRESH = "PULL_TO_REFRESH"
        /**
         * EVENT_PROP_ACCESSORY_ID reuses this key.
         */
        public const val ACCESSORY_ID_KEY: String = "accessoryId"
        private const val WIFI_AUTH_OPTION_KEY = "authenticationOption"
        private const val LAST_SYNC_TIME_KEY = "lastSyncTime"
        private const val SYNC_TO_NOW = "syncToNow"

        @VisibleForTesting
        public const val TIMESTAMP_KEY: String = "timestamp"
        /**
         * Event names exported through getConstants. The JS side must use these exact strings.
         */
        public const val EVENT_BLUETOOTH_ACCESSORY_LINK_STATUS_CHANGED: String =
            "Bluetooth.accessoryLinkStatusChanged"
        public const val EVENT_BLUETOOTH_ACCESSORY_SCAN_RESULT: String = "Bluetooth.onScanResult"
        public const val EVENT_BLUETOOTH_ACCESSORY_SCAN_FINISHED: String = "Bluetooth.onScanFinished"
        /**
         * The value is spelled exactly as it stands here, and JS listeners must match that
         * spelling.
         */
        public const val EVENT_BLUETOOTH_ACCESSORY_MESSAGE_RECEIVED: String =
            "Bluetooth.onMessageRecevied"
        public const val EVENT_BLUETOOTH_ACCESSORY_ERROR_OCCURRED: String = "Bluetooth.onErrorOccurred"
        public const val EVENT_BLUETOOTH_ACCESSORY_AVAILABILITY_STATE_CHANGED: String =
            "Bluetooth.onAccessoryAvailabilityStateChanged"
        public const val EVENT_BLUETOOTH_ACCESSORY_CONNECTED: String = "Bluetooth.onAccessoryConnected"
        public const val EVENT_BLUETOOTH_ACCESSORY_CONNECT_FAILED: String =
            "Bluetooth.onAccessoryConnectFailed"
        public const val EVENT_BLUETOOTH_ACCESSORY_DISCONNECTED: String =
            "Bluetooth.onAccessoryDisconnected"
        public const val EVENT_BLUETOOTH_ACCESSORY_GET_MANAGED_ACCESSORIES: String =
            "Bluetooth.onReceivedManagedAccessories"
        public const val EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_ENABLED: String =
            "Bluetooth.onODCConfigurationEnabled"
        public const val EVENT_BLUETOOTH_ACCESSORY_GET_ODC_CONFIGURATION_RECEIVED_MESSAGE: String =
            "Bluetooth.onGetODCConfigurationReceivedMessage"
        public const val EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLED: String =
            "Bluetooth.onODCConfigurationDisabled"
        public const val EVENT_BLUETOOTH_ACCESSORY_ODC_CONFIGURATION_DISABLE_FAILED: String =
            "Bluetooth.onODCConfigurationDisableFailed"
        public const val EVENT_UPDATE_LIVE_FITNESS_DATA: String = "updateLiveFitnessData"
        public const val EVENT_BLUETOOTH_ACCESSORY_WIFI_INFORMATION_RECEIVED: String =
            "Bluetooth.onWifiInformationReceived"
        public const val EVENT_MESSAGE_INCOMING: String = "Bluetooth.onMessageIncoming"
        public const val EVENT_LIVE_FITNESS_DATA_ERROR: String = "Bluetooth.onLiveFitnessDataError"
        public const val HISTORICAL_FITNESS_SPEED_COLLECTION_ERROR: String =
            "HistoricalFitnessDataSpeedCollectionError"
        public const val EVENT_BLUETOOTH_ACCESSORY_CALIBRATION_STATE_CHANGED: String =
            "onCalibrationStateChanged"
        private const val EVENT_ERROR = "error"
        private const val EVENT_PROP_ACCESSORY_ID = ACCESSORY_ID_KEY
        private const val EVENT_PROP_ACCESSORY_TARGET = "target"
        private const val EVENT_PROP_ACCESSORY_LINK_STATUS = "linkStatus"
        private const val EVENT_PROP_ACCESSORY_STATUS = "status"
        private const val EVENT_PROP_ACCESSORY_TYPE = "type"
        private const val EVENT_PROP_ACCESSORY_STATUS_DISPLAY_NAME = "displayName"
        private const val EVENT_PROP_ACCESSORY_STATUS_ID = "accessoryId"
        private const val EVENT_PROP_ACCESSORY_STATE = "state"
        private const val EVENT_PROP_ACCESSORY_ODC_CONFIGURED = "accessoryOdcConfigured"
        private const val EVENT_PROP_ACCESSORY_ODC_CONFIGURATION = "accessoryOdcConfiguration"
        private const val EVENT_PROP_GET_ODC_CONFIGURATION_MESSAGE = "accessoryOdcConfiguration"
        private const val EVENT_PROP_ODC_ENABLED_DATA_TYPES = "odcStatusesByDataType"
        private const val EVENT_PROP_DEVICE_ADDRESS = "deviceAddress"
        private const val EVENT_PROP_DEVICE_UUID = "deviceUuid"
        private const val EVENT_PROP_DEVICE_SERIAL = "deviceSerial"
        private const val EVENT_PROP_DEVICE_MODEL = "deviceModel"
        private const val EVENT_PROP_DEVICE_FIRMWARE_VERSION = "deviceFirmwareVersion"
        private const val EVENT_PROP_DATA = "data"
        private const val EVENT_PROP_MESSAGE = "message"
        private const val EVENT_PROP_CALIBRATION_STATE = "calibrationState"
        private const val ODC = "realTimeODC"
        private const val WELLNESS_SYNC = "WELLNESS_SYNC"
        private const val DATA_TYPE_WELL_BUTTONPRESS = "WELL_BUTTONPRESS"
        private val gson = Gson()
    }
}
