package com.amazon.wellness.connectivity.reactNative

import android.annotation.SuppressLint
import android.os.Build
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.providers.DeferredDisposableSingleObserver
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.sync.SyncTrigger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConnectivityModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope by GlobalScope {

    /**
     * Every coroutine launched with this context becomes a child of this single Job and runs on
     * the IO dispatcher, not the main thread.
     */
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Throws at construction if the React context is null, so the module never exists without one.
     */
    private val accessories: Accessories =
        AccessoriesFactory.getWearablesConnectivityAccessories(reactContext!!)

    private val connectivityManager: ConnectivityManager =
        ConnectivityModuleInternals.getConnectivityManager(reactContext)

    // Resolves a promise with the given value
    private val promiseResolver: (Promise, Any?) -> Unit =
        { promise: Promise, value: Any? -> promise.resolve(value) }

    // Supplies the device's SDK level
    private val getBuildVersionInt: () -> Int = {
        Build.VERSION.SDK_INT
    }

    @ReactMethod
    fun getMostRecentCompletedFitnessUpload(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        val accessory = deserializeAccessory(accessoryId)
        if (accessory == null) {
            promise.reject(IllegalArgumentException("ReadableMap not able to deserialize into accessory"))
        } else {
            val upload = connectivityManager.lastCompletedFitnessUploadStore.getLastCompletedFitnessUpload(accessory.address)
            // When no upload has been recorded for this address, the promise resolves with null
            // rather than rejecting.
            promiseResolver(promise, upload?.let { convertForReactBridge(it) })
        }
    }

    @ReactMethod
    fun supportsCompanionDevicePairing(promise: Promise) {
        // Companion device pairing needs API level 26, so every companion method below checks the
        // same threshold.
        promise.resolve(getBuildVersionInt() >= 26)
    }

    /**
     * NewApi is suppressed because the level check goes through a lambda that lint cannot follow.
     */
    @SuppressLint("NewApi")
    @ReactMethod
    fun isCompanionDevice(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        // A null accessory ends the call here, and this method does nothing further with the
        // promise.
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
        val accessory = deserializeAccessory(accessoryId, promise)
        accessory?.let {
            // Returns before the association request is made, so the deferred is never created on
            // older devices.
            if (getBuildVersionInt() < 26) {
                promise.reject(IllegalStateException("Cannot call method when supportsCompanionDevicePairing returns false"))
                return@launch
            }

            // The Single's result is bridged into the coroutine, which suspends on await until
            // association finishes.
            val associationComplete = CompletableDeferred<Boolean>()
            accessories.companionDeviceModule.requestCompanionDevice(accessory.address)
                .subscribeWith(DeferredDisposableSingleObserver(associationComplete))
            promise.resolve(associationComplete.await())
        }
    }

    @SuppressLint("NewApi")
    @ReactMethod
    fun removeCompanionDevice(accessoryId: ReadableMap, promise: Promise) = launch(backgroundCoroutineContext) {
        val accessory = deserializeAccessory(accessoryId, promise)
        accessory?.let {
            if (getBuildVersionInt() >= 26) {
                accessories.companionDeviceModule.removeCompanionDevice(accessory.address)
                // Resolves with null only after the removal call returns.
                promise.resolve(null)
            } else {
                promise.reject(IllegalStateException("Cannot call method when supportsCompanionDevicePairing returns false"))
            }
        }
    }

    /**
     * A missing session resolves the promise with false instead of rejecting, and still returns
     * null so the caller must stop.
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
     * For example "12" gives 12, while "abc" resolves the promise with false and gives null.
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
        AxleLog.error(TAG, "No session found for Accessory")
    }

    private fun rejectPromiseAccessorySessionNotFound(promise: Promise, accessoryId: ReadableMap) {
        promise.reject(Exception("No session found for Accessory"))
    }

    /**
     * Logs, then rejects, then disposes. The subscription may be null when none was started.
     */
    private fun cleanupFailedStateMessageWithRejectThrowable(unableToSyncMessage: String, promise: Promise, eventSubscription: Disposable?, throwable: Throwable){
        AxleLog.error(TAG, "Failed $unableToSyncMessage ", throwable)
        promise.reject(throwable)
        eventSubscription?.dispose()
    }

    /**
     * No session means DISCONNECTED. A session that is not connected maps to UNDEFINED, not
     * DISCONNECTED.
     */
    private suspend fun getAccessoryStatus(accessoryId: ReadableMap): AccessoryStatus {
        val session = getAccessorySession(accessoryId).await()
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
        // Several reasons collapse to USER_INITIATED_IN_APP, and any string not listed throws.
        return when (reason) {
            SYNC_REASON_APP_FOREGROUND -> SyncTrigger.APP_FOREGROUND
            SYNC_REASON_DEVICE_CONNECTED -> SyncTrigger.USER_INITIATED_ON_ACCESSORY
            SYNC_REASON_LIVE_WORKOUT_ONGOING -> SyncTrigger.USER_INITIATED_IN_APP
            SYNC_REASON_MANUAL_WORKOUT_COMPLETION -> SyncTrigger.USER_INITIATED_IN_APP
            SYNC_REASON_PULL_TO_REFRESH -> SyncTrigger.USER_INITIATED_IN_APP
            else ->
                throw IllegalStateException("Unable to parse sync reason, $reason, as a supported SyncTrigger.")
        }
    }

    /**
     * JavaScript looks the module up by this name, which matches the log TAG.
     */
    override fun getName(): String = "BluetoothConnectivity"

    enum class AccessoryStatus(val payloadValue: String) {
        UNDEFINED("Undefined"),
        CONNECTED("Connected"),
        DISCONNECTED("Disconnected")
    }

    companion object {
        // Sync Reasons
        private const val SYNC_REASON_APP_FOREGROUND = "APP_FOREGROUNDED"
        private const val SYNC_REASON_DEVICE_CONNECTED = "DEVICE_CONNECTED"
        private const val SYNC_REASON_LIVE_WORKOUT_ONGOING = "LIVE_WORKOUT_ONGOING"
        private const val SYNC_REASON_MANUAL_WORKOUT_COMPLETION = "MANUAL_WORKOUT_COMPLETION"
        private const val SYNC_REASON_PULL_TO_REFRESH = "PULL_TO_REFRESH"

        private const val TAG = "BluetoothConnectivity"

    }
}
