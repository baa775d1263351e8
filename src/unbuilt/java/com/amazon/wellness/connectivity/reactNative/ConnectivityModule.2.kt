package com.amazon.wellness.connectivity.reactNative

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryLinkListener
import com.amazon.alexa.accessory.AccessoryScannerListener
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.configuration.LiveFitnessSupport
import com.amazon.wellness.connectivity.listeners.DiagnosticsListener
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessDataController
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessReactListener
import com.amazon.wellness.connectivity.state.AccessoryStateHandler
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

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
    private val promiseResolver: (promise: Promise, result: Any) -> Unit,
    internal val axleLiveFitnessDataController: LiveFitnessDataController,
    private val liveFitnessSupport: LiveFitnessSupport,
    private val accessoryStateHandler: AccessoryStateHandler,
    private val getBuildVersionInt: () -> Int,
    internal val connectivityShared: ConnectivityShared,
    private val timeSupplier: () -> Long,
) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope by GlobalScope {

    internal val reactEventEmitter: ConnectivityEventEmitter = ConnectivityEventEmitter(
        reactContext,
        ConnectivityMapper(objectMapper),
    )

    internal val liveFitnessReactListener: LiveFitnessReactListener = LiveFitnessReactListener(
        ConnectivityShared.connectivityLogger,
        reactEventEmitter,
    )

    private var deregisterSyncEventListener: (suspend () -> Unit)? = null

    /**
     * Blocks the calling thread until the state handler has initialized and the configuration
     * listener is attached. The emitter is registered first, so it is in place before any later
     * step runs.
     */
    public override fun initialize(): Unit = runBlocking {
        AxleLog.info(TAG, "Register react event emitter in connectivity module")
        eventEmitterRegister.register(reactEventEmitter)

        // Joins the job that initialize() returns, so notifications are enabled only after the
        // state handler has finished initializing.
        withContext(backgroundCoroutineContext) { accessoryStateHandler.initialize().join() }

        connectivityShared.enableNotifications(
            objectMapper,
            reactContext,
            false,
        )

        connectivityShared.usageMetricsEventListener.setNativeEventListener(reactEventEmitter)
        eventEmitterRegister.setGlobalEventListeners(linkEventListener, sessionEventListener)

        // Returning here leaves deregisterSyncEventListener null, so destroy skips the detach
        // step. Destroy still calls unregisterListener for the live fitness listener, even though
        // it was never registered.
        if (!liveFitnessSupport.isLiveFitnessSupported) {
            AxleLog.debug(TAG, "LiveFitness is not supported, ignoring initialization.")
            return@runBlocking
        }
        // If the listener was never initialized, only a warning is logged, and the configuration
        // listener below is still attached.
        try {
            axleLiveFitnessDataController.registerListener(liveFitnessReactListener.liveFitnessDataListener!!)
        } catch (e: UninitializedPropertyAccessException) {
            AxleLog.warn(TAG, "liveFitnessDataListener is not initialized or this is in the test; skipping registration and moving on")
        }
        // Keeps the detach function returned by attachListener so onCatalystInstanceDestroy can
        // remove the same listener later.
        deregisterSyncEventListener = withContext(backgroundCoroutineContext) {
            accessories.getConfiguration().attachListener(connectivityShared.odcEventListener)
        }
    }

    /**
     * Tears down in roughly the reverse order of initialize, with super called last.
     */
    public override fun onCatalystInstanceDestroy(): Unit = runBlocking {
        AxleLog.info(TAG, "Deregister react Listener and react event emitter in connectivity module")
        axleLiveFitnessDataController.unregisterListener(liveFitnessReactListener.liveFitnessDataListener)
        eventEmitterRegister.deregister(reactEventEmitter)
        // Null when initialize returned early or never reached the attach step. Clearing it
        // afterwards means a second destroy will not detach twice.
        deregisterSyncEventListener?.invoke()
        deregisterSyncEventListener = null
        super.onCatalystInstanceDestroy()
    }

    public override fun getName(): String {
        return "BluetoothConnectivity"
    }

    /**
     * Each event name maps to itself, so JS reads the exact strings the emitter sends. The empty
     * mutable map adds nothing, so the result is just the listed pairs.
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
     * Default wiring: Main for UI work and Default for background work. Promises are resolved with
     * the serialized result, and the real SDK level and wall clock are used.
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
        // Two failures are kept apart. IOException means the map could not be read, and
        // IllegalArgumentException means it could not be turned into an Accessory. Both messages
        // use the redacted name.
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
     * No promise is passed, so a bad id is only logged and the Deferred completes with null.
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
        // Always resolves true, without checking any permission.
        promise.resolve(true)
    }

    @ReactMethod
    public fun isBluetoothEnabled(promise: Promise) {
        AxleLog.debug(TAG, "isBluetoothEnabled")

        // A missing service or adapter reports false rather than failing.
        val bluetoothManager: BluetoothManager? =
            reactContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        val isBluetoothEnabled: Boolean = bluetoothManager?.adapter?.isEnabled ?: false

        promise.resolve(isBluetoothEnabled)
    }

    @ReactMethod
    public fun isLocationEnabled(promise: Promise) {
        AxleLog.debug(TAG, "isLocationEnabled")
        // Only the coarse location permission is checked. Whether device location is switched on
        // is not read here.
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
        // On a bad id, deserializeAccessory has already rejected the promise, so returning here
        // keeps the promise settled exactly once.
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        // Goes through promiseResolver, which by default serializes the result before resolving.
        promiseResolver(promise, connectivityManager.isOdcEnabled(accessory))
    }

    @ReactMethod
    public fun startScan(): Job = launch(uiCoroutineContext) {
        AxleLog.debug(TAG, "startScan")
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
        // Resolves with an empty array when there are no active sessions. Each entry is the
        // serialized AccessoryId of a session's accessory.
        promise.resolve(
            WritableNativeArray().also { outArray ->
                accessories.getActiveSessions().forEach {
                    outArray.pushMap(objectMapper.serialize(it.accessory.toAccessoryId()))
                }
            },
        )
    }

    /**
     * The event names below are part of the contract with the JS side. Renaming any of them
     * changes what listeners must subscribe to.
     */
    public companion object {
        internal const val TAG: String = "BluetoothConnectivity"
        public const val ACCESSORY_ID_KEY: String = "accessoryId"
        private const val WIFI_AUTH_OPTION_KEY = "authenticationOption"
        private const val LAST_SYNC_TIME_KEY = "lastSyncTime"
        private const val SYNC_TO_NOW = "syncToNow"

        @VisibleForTesting
        public const val TIMESTAMP_KEY: String = "timestamp"
        public const val EVENT_BLUETOOTH_ACCESSORY_LINK_STATUS_CHANGED: String =
            "Bluetooth.accessoryLinkStatusChanged"
        public const val EVENT_BLUETOOTH_ACCESSORY_SCAN_RESULT: String = "Bluetooth.onScanResult"
        public const val EVENT_BLUETOOTH_ACCESSORY_SCAN_FINISHED: String = "Bluetooth.onScanFinished"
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
        /**
         * Defined as an alias of ACCESSORY_ID_KEY so the event property and the public key always
         * stay equal.
         */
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
        /**
         * Holds the same string as EVENT_PROP_ACCESSORY_ODC_CONFIGURATION, so both write the same
         * property name.
         */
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
