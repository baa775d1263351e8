/*
 * Handles the accessory's bulk data traffic for categories 1 and 3. The companion registers one
 * instance for both categories. After that, register and deregister requests add or remove the
 * accessory in VbmConnectivityManager.accessoryCallbackMap. Incoming-data notifications start an
 * audio transfer only when no enrollment is in progress, a voice embedding is stored and the
 * category is 1. Manifest requests are answered according to their category. Whenever no voice
 * profile is stored, the accessory's AudioCaptureIntended state is pushed to false, retrying on
 * the main looper until that state exists.
 */
package com.amazon.sentiment.connectivity

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.accessory.AudioTransferOrchestrator
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.scheduling.AdcScheduleImmediateNotificationService
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataCapabilityApi
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataHandler
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import kotlin.collections.joinToString

/**
 *  AudioBulkDataHandler implements required handlers to handle bulk data requests on this device from
 *  the accessory
 */


class AudioBulkDataHandler (private val context: Context,
                            private val incomingAudioTransferOrchestrator: AudioTransferOrchestrator = AudioTransferOrchestrator(context),
                            private val connectivityBulkDataCapabilityApi: ConnectivityBulkDataCapabilityApi = ConnectivityShared.connectivityBulkDataCapabilityApi
                            ): ConnectivityBulkDataHandler {

    companion object {
        /**
         * A single handler instance serves both categories, so any per-instance state is shared
         * between audio and duty-cycle traffic.
         */
        suspend fun registerAudioBulkDataHandler(context: Context){
            Logger.i("AudioBulkDataHandler", "Registering AudioBulkDataHandler with Connectivity")
            val audioBulkDataHandler = AudioBulkDataHandler(context)
            try{
                // category 1: audio, category 3: duty cycle schedule
                ConnectivityShared.connectivityBulkDataCapabilityApi.register(1, audioBulkDataHandler)
                // If this second registration throws, the category 1 registration above stays in
                // place while the counter still records 0.0.
                ConnectivityShared.connectivityBulkDataCapabilityApi.register(3, audioBulkDataHandler)

                Metrics.recordCounter(MetricMethod.AUDIO_BULK_DATA_HANDLER.methodName,
                    MetricCounterName.REGISTER_AUDIO_BULK_DATA_HANDLER_SUCCESS.metricName, 1.0)
            } catch (exception: Exception) {
                Logger.e("AudioBulkDataHandler", "Unable to register AudioBulkDataHandler with Connectivity, exception occurred", exception)
                Metrics.recordCounter(MetricMethod.AUDIO_BULK_DATA_HANDLER.methodName,
                    MetricCounterName.REGISTER_AUDIO_BULK_DATA_HANDLER_SUCCESS.metricName, 0.0)
            }
        }
    }

    /**
     * Registers the accessory's bulk data API in accessoryCallbackMap unless it is already there.
     */
    override suspend fun handleRegisterApiRequest(accessoryId: String) {
        // Stays false without a stored voice profile, which makes an already-registered accessory
        // still receive the AudioCaptureIntended=false sync below.
        var isVoiceProfileDetected = false
        if (context != null) {
            // Storage is read on every register request, so a profile enrolled after an earlier
            // registration is seen the next time the accessory registers.
            isVoiceProfileDetected = EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context) != null
        }
        if (VbmConnectivityManager.accessoryCallbackMap.containsKey(accessoryId)) {
            Logger.i("AudioBulkDataHandler", "Accessory $accessoryId is already registered")
        } else {
            Logger.i("AudioBulkDataHandler", "RegisterApi, register Accessory $accessoryId")
            // The app should only have a single accessory
            if(VbmConnectivityManager.accessoryCallbackMap.size > 1){
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC,
                    MetricCounterName.AUDIO_PROCESSOR_MULTIPLE_ACCESSORIES, 0.0)
                Logger.e("AudioBulkDataHandler", "While registering handler - " +
                        "accessory key list: ${VbmConnectivityManager.accessoryCallbackMap.keys.toList().joinToString(",")}")
            }
            // The stored value is the capability API this handler was built with, so later lookups
            // by accessory id reach that API.
            VbmConnectivityManager.accessoryCallbackMap[accessoryId] = connectivityBulkDataCapabilityApi

            if (isVoiceProfileDetected) {
                Logger.d("AudioBulkDataHandler", "voice profile detected, syncing auto duty-cycle schedule")
                // Only a newly added accessory with a stored profile triggers the immediate
                // duty-cycle schedule sync; a repeated register request skips it.
                AdcScheduleImmediateNotificationService.processImmediateNotification(context)
            }
        }
        if (!isVoiceProfileDetected) {
            Logger.i("AudioBulkDataHandler", "Accessory registered, can't find voice profile, syncAudioCaptureIntendedFalseWithAccessory...")
            syncAudioCaptureIntendedFalseWithAccessory()
        }
    }

    override suspend fun handleDeregisterApiRequest(accessoryId: String) {
        if (!VbmConnectivityManager.accessoryCallbackMap.containsKey(accessoryId)) {
            Logger.i("AudioBulkDataHandler", "Accessory $accessoryId is not registered.")
        } else {
            Logger.i("AudioBulkDataHandler", "DeregisterApi, deregister Accessory $accessoryId")
            // Only the map entry is removed; the category 1 and 3 registrations made by the
            // companion are left in place.
            VbmConnectivityManager.accessoryCallbackMap.remove(accessoryId)
        }
    }

    override suspend fun handleIncomingDataAvailableNotification(
            accessoryId: String,
            dataCategory: Int,
            dataIdentifier: DataIdentifier,
            onNotifyIncomingDataAvailableCallback: BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
    ) {
        Logger.d("AudioBulkDataHandler", "Received notification from accessory: $accessoryId to retrieve data")
        // Recorded for every notification before any filtering, so this count includes the ones
        // dropped below.
        Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC,
            MetricCounterName.INCOMING_BULK_DATA_AVAIL, 0.0)

        // if app is enrolling, ignore "transfer bulk data" notification
        if (VbmConnectivityManager.isCurrentlyEnrolling) {
            Logger.d("AudioBulkDataHandler", "App is currently enrolling. Got onNotifyBulkData but ignoring.")
            Metrics.recordError(MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.NOTIFY_INCOMING_DATA_WHILE_ENROLLING)
            // Enrollment is checked before the profile, so during enrollment no
            // AudioCaptureIntended=false sync is sent even when no profile is stored yet.
            return
        }

        // if app cannot find voice profile, ignore "transfer bulk data" notification
        if (context == null || EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context) == null) {
            Logger.d("AudioBulkDataHandler", "Can't find voice profile. Got onNotifyBulkData but ignoring.")
            syncAudioCaptureIntendedFalseWithAccessory()

            // just ignore incoming bulk data notification if no voice profile, instead of rejecting
            return
        }

        // ignore notifications for anything other than audio (category 1)
        if (dataCategory != 1) {
            Logger.i("AudioBulkDataHandler", "Accessory $accessoryId notified app of non-audio " +
                    "bulk data of type $dataCategory; ignoring")
            Metrics.recordError(MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.NOTIFY_INCOMING_DATA_UNSUPPORTED_CATEGORY)
            return
        }
        // Reached only for category 1, with no enrollment in progress and a stored embedding; the
        // transfer is started from the accessory id alone.
        incomingAudioTransferOrchestrator.initiateIncomingBulkDataTransfer(accessoryId)
    }

    override suspend fun handleOutgoingManifestRequest(
            accessoryId: String,
            dataCategory: Int,
            manifestOptions: ManifestOptions,
            onRequestManifestCallback: BulkDataOrchestrator.OnRequestManifestCallback
    ) {
        Logger.d("AudioBulkDataHandler", "Received bulk data manifest request for category $dataCategory from accessory $accessoryId")

        // Category 2 gets NOT_FOUND, category 3 gets duty-cycle manifests, and every other
        // category, including audio category 1, gets UNSUPPORTED.
        when(dataCategory) {
            2 -> {
                // User schedules are not supported, so answer with NOT_FOUND
                Logger.d("AudioBulkDataHandler",
                    "User schedules are currently unsupported on Axle - " +
                            "sending NOT_FOUND response to accessory")
                onRequestManifestCallback.sendErrorResponse(ErrorCode.NOT_FOUND)
            }
            3 -> {
                // duty cycle schedule
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC,
                    MetricCounterName.OUTGOING_AUTO_DUTY_MANIFEST_REQUESTED, 0.0)
                // The callback is passed through, so VbmConnectivityManager builds the duty-cycle
                // manifests and sends the response itself.
                VbmConnectivityManager.sendOutgoingDutyCycleManifests(accessoryId, onRequestManifestCallback)
            }
            else -> {
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC,
                    MetricCounterName.OUTGOING_UNSUPPORTED_MANIFEST_REQUESTED, 0.0)
                onRequestManifestCallback.sendErrorResponse(ErrorCode.UNSUPPORTED)
            }
        }
    }


    /**
     * Sets the AudioCaptureIntended state to false on the accessory, retrying while the
     * state is not initialized yet.
     */
    private fun syncAudioCaptureIntendedFalseWithAccessory() {
        val numberOfRetries = 3  // 3 * 500 = 1.5 seconds
        // The first check runs at once, and each null result posts another check 500 ms later.
        // Traced: 3, 2, 1 and 0 remaining gives four checks in all, and a null result at 0 ends
        // without setting anything.
        setAudioCaptureIntendedFalseWithRetry(numberOfRetries)
    }

    private fun setAudioCaptureIntendedFalseWithRetry(numberOfRetries: Int) {
        // The nullable cast turns a missing state into null, which sends control to the retry
        // path.
        val audioState = VbmConnectivityManager.getState(1362) as VbmDeviceState.AudioCaptureIntended?
        if (audioState == null) {
            Logger.d("AudioBulkDataHandler", "state AudioCaptureIntended is not initialized yet, numberOfRetries: $numberOfRetries")
            if (numberOfRetries > 0) {
                // Retries run on the main looper whatever thread the caller was on, and each one
                // reads the state again.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ setAudioCaptureIntendedFalseWithRetry(numberOfRetries - 1) }, 500L)
            }
        } else {
            // The set-and-wait runs in a detached coroutine, so the caller never suspends on the
            // accessory sync and its outcome is not observed here.
            GlobalScope.launch {
                Logger.d("AudioBulkDataHandler", "state AudioCaptureIntended: existing value is ${audioState.valueOf}, target value is false, setStateAndWaitForSyncState...")
                // The target is set to false even when the logged existing value is already false.
                VbmConnectivityManager.setStateAndWaitForSyncState(VbmDeviceState.AudioCaptureIntended(false), MetricMethod.ACCESSORY_SYNC)
            }
        }
    }

}
