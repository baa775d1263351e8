/*
 * Tracks the device type of the connected accessory and exposes it under the HaloDeviceType key.
 * onNext updates an in-memory cache at once, then stores the type through the single actor queue
 * if a session exists. Login start and logout reset the cache to noAccessoryPresent and clear
 * storage. getKeyValuePairsImmediately answers from the cache without suspending, while
 * getKeyValuePairs reads storage. The constructor loads storage into the cache in coroutineScope;
 * until that finishes, the immediate value is noAccessoryPresent.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.connectivity.providers.ConnectivitySessionProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.crashmanager.CrashDetailProviderInterface
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.PivotProviderInterface
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

private const val SHARED_PREFS_KEY_DEVICE_TYPE_PIVOT = "device-type-pivot"
private const val TAG = "DeviceTypeProvider"
private const val emptyDeviceType = "noAccessoryPresent"

/**
 * Provides interested clients with device type information about the connected device.
 */
class DeviceTypeProvider(
    context: Context,
    accessories: () -> Accessories = { ConnectivityShared.accessories },
    private val sessionProviderProvider: () -> SessionProvider = {
        ConnectivitySessionProvider(accessories())
    },
    private val persistor: DeviceTypePersistor = DeviceTypePersistorBySharedPrefs(context),
    private val metrics: ServiceMetrics = context.createServiceMetrics("DeviceTypeProvider", MetricOptions(false)),
    private val uiThreadDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val coroutineScope: CoroutineScope = GlobalScope
) : DeviceInformationEventListener, LifecycleHandler, CrashDetailProviderInterface, PivotProviderInterface {
    // The session provider is created on the first storage attempt, not at construction.
    private val sessionProvider: SessionProvider by lazy {
        sessionProviderProvider()
    }

    // The cache is written by onNext's caller, the init coroutine and resetAndClear, and read by
    // getKeyValuePairsImmediately without locking, hence @Volatile.
    @Volatile private var cachedDeviceType: String = UNKNOWN_DEVICE_TYPE

    private val pivotKey = "HaloDeviceType"

    init {
        // An empty store sets the cache to noAccessoryPresent, the same as its starting value.
        coroutineScope.async {
            cachedDeviceType = getLastKnownDeviceType()
        }
    }

    // Runs submitted work one item at a time, in the order it was sent.
    @OptIn(ObsoleteCoroutinesApi::class)
    @VisibleForTesting
    internal val singleThreadedActor: SendChannel<suspend () -> Unit> =
        GlobalScope.actor {
            for (work in channel) {
                work()
            }
        }

    companion object {
        private const val TAG = "DeviceTypeProvider"
        private const val UNKNOWN_DEVICE_TYPE = "noAccessoryPresent"
    }

    override suspend fun onLoginStart(context: Context) {
        resetAndClear()
    }

    override suspend fun onLogout(context: Context) {
        resetAndClear()
    }

    override fun onError(error: Throwable) {
        AxleLog.error(TAG, "error: ${error.message}")
    }

    override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
        onNext(deviceInformationSet, GlobalScope)
    }

    @VisibleForTesting
    internal fun onNext(deviceInformationSet: Set<Device.DeviceInformation>, scope: CoroutineScope) {
        // Only the first entry is used. The cache changes before the session check, so the
        // immediate value shows the new type even if storing it then ends with FAILED_NO_SESSION.
        deviceInformationSet.firstOrNull()?.let { deviceInformation ->
            cachedDeviceType = deviceInformation.deviceType

            scope.launchInstrumented("DeviceTypeProvider.onNext") {
                val result = doLinearly {
                    attemptDeviceTypeStorage(deviceInformation)
                }
                emitMetricsFor(result)
            }
        }
    }

    // Queues work on the actor, suspends until it has run, and returns its value or rethrows its
    // Exception; crossinline is needed because work is called inside the queued lambda rather than
    // directly.
    private suspend inline fun <T> doLinearly(crossinline work: suspend () -> T): T {
        val deferred = CompletableDeferred<T>()
        singleThreadedActor.send {
            try {
                deferred.complete(work())
            } catch (e: Exception) {
                deferred.completeExceptionally(e)
            }
        }
        return deferred.await()
    }

    @VisibleForTesting
    internal suspend fun attemptDeviceTypeStorage(
        deviceInformation: Device.DeviceInformation
    ): Result {
        AxleLog.debug(TAG, "attemptDeviceTypeStorage")
        // The session is looked up on the UI dispatcher, and the type is persisted only when a
        // session is found.
        val session = withContext(uiThreadDispatcher) {
            sessionProvider.getSession(deviceInformation)
        }

        if (session == null) {
            AxleLog.error(TAG, "Device info accessed after session complete; could not store details.")
            return Result.FAILED_NO_SESSION
        }
        val deviceType = DeviceType(deviceType = deviceInformation.deviceType)
        persistor.storeDeviceType(deviceType)
        AxleLog.debug(TAG, "Successfully stored device details.")
        return Result.SUCCESS
    }

    @VisibleForTesting
    internal suspend fun resetAndClear() {
        cachedDeviceType = UNKNOWN_DEVICE_TYPE
        persistor.clear()
        AxleLog.info(TAG, "Removed device type from $TAG")
    }

    @VisibleForTesting
    internal fun emitMetricsFor(result: Result) {
        val metricsClient = metrics.metrics
        val event: MetricEvent = metricsClient.createMetricEvent(metrics.serviceName, "RecordDeviceTypeInformation")
        try {
            Result.values().forEach { currentResult ->
                event.addCounter(currentResult.metricName, if(currentResult == result) 1.0 else 0.0)
            }
        } finally {
            metricsClient.recordMetric(event, null)
        }
    }

    // SUCCESS is reported under the counter name SuccessRate.
    enum class Result(val metricName: String) {
        FAILED_NO_SESSION("Failed.NoSession"),
        SUCCESS("SuccessRate")
    }

    // Reads storage on every call, and an empty store gives noAccessoryPresent.
    suspend fun getLastKnownDeviceType(): String {
        return persistor.getLastKnownDeviceType()?.deviceType ?: UNKNOWN_DEVICE_TYPE
    }

    // Reads only the cache, which can differ from storage while a store is pending or before the
    // initial load finishes.
    override fun getKeyValuePairsImmediately(): Map<String, String> =
        mapOf(pivotKey to cachedDeviceType)

    override suspend fun getKeyValuePairs(): Map<String, String>
        = mapOf(pivotKey to getLastKnownDeviceType())
}
