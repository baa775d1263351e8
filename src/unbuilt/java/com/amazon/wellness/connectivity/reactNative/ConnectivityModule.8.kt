package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.ConnectivityManager
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.configuration.IllegalConfigurationException
import com.amazon.wellness.connectivity.configuration.LiveFitnessSupport
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.UploaderContext
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.runAsync
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncTrigger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * React Native bridge module for connectivity calls; each method answers through the given
 * Promise.
 */
class ConnectivityModule @Inject constructor(
    private val connectivityManager: ConnectivityManager,
    private val liveFitnessSupport: LiveFitnessSupport,
    internal val connectivityShared: ConnectivityShared,
    private val dataExportFileBuilder: DataExportFileBuilder,
    private val backgroundCoroutineContext: CoroutineContext,
    private val promiseResolver: (Promise, Any) -> Unit,
    private val reactContext: ReactContext
) : ReactContextBaseJavaModule(reactContext), CoroutineScope {

    @ReactMethod
    fun getSupportedFirmwareVersions(deviceType: String, promise: Promise) = launch(backgroundCoroutineContext) {
        // On a configuration error the promise is rejected and the coroutine returns before any
        // DTO is built, so the promise is settled only once.
        val firmwareVersionRange = try {
            connectivityShared.healthechSupportedFirmwareVersions.getSupportedFirmwareVersions(deviceType)
        } catch(e: IllegalConfigurationException) {
            AxleLog.error("BluetoothConnectivity", "Failed to retrieve supported firmware versions", e)
            promise.reject(e)
            return@launch
        }
        AxleLog.info("BluetoothConnectivity", "Supported FW version range is $firmwareVersionRange")
        // Each bound is sent both as an encoded version code and as its version name.
        val firmwareVersionRangeDto = SupportedFirmwareVersions(
            minimumVersionCode = firmwareVersionRange.minimum.encodeVersion(),
            minimumVersionName = firmwareVersionRange.minimum.versionName,
            maximumVersionCode = firmwareVersionRange.maximum.encodeVersion(),
            maximumVersionName = firmwareVersionRange.maximum.versionName,
        )
        // The DTO goes through the injected promiseResolver, while the other methods call
        // promise.resolve directly.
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
    ) = runAsync(promise) {
        try {
            val encodedIngestionData = encodedIngestionDataMap.toEncodedIngestionData()
            // Upload processing is paused before the enqueue and restarted by startProcessing
            // below with a user-initiated sync context.
            connectivityManager.uploadFitnessDataHandler.pauseProcessing()

            // A missing queue throws IllegalStateException, which the IllegalArgumentException
            // handler below does not catch.
            val uploadQueue = checkNotNull(connectivityManager.ingestionServiceUploadQueue.getQueue()) {
                "Ingestion Service queue has not been initialized"
            }
            uploadQueue.enqueue(listOf(encodedIngestionData))

            AxleLog.info(
                "BluetoothConnectivity",
                "Enqueued test data on the ingestion service upload queue: " +
                        encodedIngestionData
            )
            // The in-progress and complete events for DOWNLOAD_FROM_ACCESSORY are reported back to
            // back, then UPLOAD_TO_CLOUD as not started. All three use the traceId as syncId, the
            // same id passed to UploaderContext.Sync.
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                syncId = encodedIngestionData.ingestionMetadata.traceId,
                stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
                state = StageState.IN_PROGRESS,
                System.currentTimeMillis(),
                encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                syncId = encodedIngestionData.ingestionMetadata.traceId,
                stage = FitnessSyncStage.DOWNLOAD_FROM_ACCESSORY,
                state = StageState.COMPLETE,
                System.currentTimeMillis(),
                encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )
            connectivityManager.fitnessSyncEventOrchestrator.reportEvent(
                syncId = encodedIngestionData.ingestionMetadata.traceId,
                stage = FitnessSyncStage.UPLOAD_TO_CLOUD,
                state = StageState.NOT_STARTED,
                System.currentTimeMillis(),
                encodedIngestionData.ingestionMetadata.syncStartTimeMillis,
                accessoryType = encodedIngestionData.ingestionMetadata.accessoryDeviceType
            )

            connectivityManager.uploadFitnessDataHandler.startProcessing(
                UploaderContext.Sync(
                    encodedIngestionData.ingestionMetadata.traceId,
                    listOf(SyncTrigger.USER_INITIATED_IN_APP)
                )
            )

            // Resolves only after the enqueue, the events and startProcessing have all returned.
            promise.resolve(true)
        } catch (e: IllegalArgumentException) {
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
        try {
            val supportsLiveFitnessStatus = liveFitnessSupport.supportsLiveFitness()
            AxleLog.info(
                "BluetoothConnectivity",
                "Currently connected accessory supports live fitness status: " +
                        supportsLiveFitnessStatus.rawValue
            )
            // The raw value is sent to React, not the status object itself.
            promise.resolve(supportsLiveFitnessStatus.rawValue)
        } catch (e: Exception) {
            promise.reject("Failed to determine live fitness support.", e)
        }
    }
}
