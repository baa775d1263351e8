package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass.DiagnosticsType
import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.listeners.DiagnosticsListener
import com.amazon.wellness.connectivity.listeners.SyncEventReactListener
import com.amazon.wellness.connectivity.listeners.serializeForReact
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessDataController
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * React Native bridge module that is also its own CoroutineScope; every launch without an explicit
 * context runs on the IO-backed background context.
 */
class ConnectivityModule(private val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext), CoroutineScope {
    companion object {
        const val TAG = "BluetoothConnectivity"
    }

    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.IO + CoroutineName("connectivity")
    private val uiCoroutineContext: CoroutineContext = Dispatchers.Main + CoroutineName("connectivityUI")
    override val coroutineContext: CoroutineContext
        get() = backgroundCoroutineContext
    /**
     * The scope's coroutineContext is read here during construction, so backgroundCoroutineContext
     * must stay declared above this line or the getter would return null.
     */
    private val diagnosticsListener = DiagnosticsListener(
        AxleWellness.getInstance(reactContext),
        coroutineContext,
    )

    private val connectivityManager: ConnectivityManager = AxleWellness.getInstance(reactContext).connectivityManager
    private val connectivityShared: ConnectivityShared = AxleWellness.getInstance(reactContext).connectivityShared
    private val axleLiveFitnessDataController: LiveFitnessDataController = LiveFitnessDataController(AxleWellness.getInstance(reactContext), coroutineContext)

    // Removes the listener added by registerSyncEventListener; null when none is registered.
    private var deregisterSyncEventListener: (suspend () -> Unit)? = null

    override fun getName(): String {
        return "ConnectivityModule"
    }

    @ReactMethod
    fun startLiveFitnessData(accessoryId: ReadableMap, categories: ReadableArray, promise: Promise): Job = launch(backgroundCoroutineContext) {
        // On null, this coroutine returns without settling the promise; deserializeAccessory
        // receives the promise instead.
        val accessory = deserializeAccessory(accessoryId, promise) ?: return@launch
        val dataCategories = mapArrayToCategorySet(categories)
        // Only the logging and controller call are inside the try; a failure in deserializing or
        // mapping categories does not reach promise.reject.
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
        val listener = SyncEventReactListener(reactContext)
        // The listener is built on the calling thread, while subscribing runs on GlobalScope, not
        // this module's scope.
        GlobalScope.launch {
            try {
                val delegatingSyncStateEventListener = connectivityShared.delegatingSyncStateEventListener
                val deregisterFn = delegatingSyncStateEventListener.addListener { event -> listener.onSyncEvent(event) }
                // Only the latest handle is kept: registering twice overwrites the first, which
                // deregisterSyncEventListener then cannot remove.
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
        GlobalScope.launch {
            // With no listener registered this does nothing, and the promise still resolves.
            deregisterSyncEventListener?.invoke()
            deregisterSyncEventListener = null
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getCurrentSyncState(promise: Promise): Job = launch(backgroundCoroutineContext) {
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

        // JS numbers arrive as Double and toInt truncates (2.9 becomes 2); forNumber gives null
        // for unknown numbers, which becomes UNRECOGNIZED and reaches the else branch.
        val diagnosticsTypeEnum = DiagnosticsType.forNumber(diagnosticsType.toInt()) ?: DiagnosticsType.UNRECOGNIZED
        when (diagnosticsTypeEnum) {
            // Crash reports and logs share one upload path, told apart by the type passed through.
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
        sendStartSetupBody(accessoryId, promise)
    }

    @ReactMethod
    fun sendCompleteSetup(accessoryId: ReadableMap, setupCode: Double, promise: Promise): Job = launch(uiCoroutineContext) {
        sendCompleteSetupBody(setupCode, accessoryId, promise)
    }
}
