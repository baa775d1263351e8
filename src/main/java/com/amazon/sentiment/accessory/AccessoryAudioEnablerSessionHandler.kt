package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.sentiment.connectivity.AccessoriesProvider
import com.amazon.sentiment.connectivity.StateChangeHandler
import com.amazon.sentiment.connectivity.StateCommunicator
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.connectivity.VbmDeviceErrorCode
import com.amazon.sentiment.connectivity.VbmDeviceState
import com.amazon.sentiment.enrollment.EnrollmentStatusPersistor
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.weblab.IAxleWeblab

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Deferred

/**
 * VBM SessionHandler responsible for handling VBM specific activities that need to be done
 * on a device connection. This class subscribes to the state communicator handles all state
 * change to the user. It assumes the role of maintaining Alexa-VBM device model consistency.
 */
class AccessoryAudioEnablerSessionHandler(
    context: Context,
    private val vbmFeatureGatingService: VbmFeatureGatingService = VbmFeatureGatingService(context),
    private val enrollmentStatusPersistor: EnrollmentStatusPersistor = EnrollmentStatusPersistor(context),
    weblab: Deferred<IAxleWeblab> = PlatformLifecycleHandler.deferredWeblabClient
) :
    AccessoriesProvider.SessionHandler {

    /**
     * Internal StateChangeHandler for getting state updates
     */
    private val stateChangeHandler = object : StateChangeHandler {
        override fun onStateChanged(newState: VbmDeviceState) {
            Logger.d(
                LOG_TAG,
                "Received Enrolled state:($newState) from accessory; "
            )
            // Only AudioCaptureIntended triggers a sync; other states keep the subscription open.
            if (newState is VbmDeviceState.AudioCaptureIntended) {
                syncVBMEnabledStateWithAccessory()
                // The subscription is one-shot: after the first sync it is dropped, and the next
                // onConnected subscribes again.
                StateCommunicator.unsubscribeStateChanges(this)
                subscribedToStateCommunicator.set(false)
            }
        }

        override fun onError(message: String?, errorCode: VbmDeviceErrorCode) {
            Logger.e(
                LOG_TAG,
                "Received error response $errorCode waiting for enrolled state on connect."
            )

            // We stop listening on errors.
            StateCommunicator.unsubscribeStateChanges(this)
            subscribedToStateCommunicator.set(false)
        }
    }

    /**
     * Subscribe to device state changes when Accessory is connected
     */
    override fun onConnected(accessory: Accessory, session: AccessorySession) {
        // getAndSet keeps repeated connect callbacks from subscribing the same handler twice.
        if (!subscribedToStateCommunicator.getAndSet(true)) {
            StateCommunicator.subscribeToStateChanges(stateChangeHandler)
        }
    }

    /**
     * Unsubscribe to device state changes when Accessory is disconnected
     */
    override fun onDisconnected(accessory: Accessory, session: AccessorySession) {
        // Unsubscribes only when the flag shows a live subscription, so a disconnect after a state
        // change or error does nothing more.
        if (subscribedToStateCommunicator.getAndSet(false)) {
            StateCommunicator.unsubscribeStateChanges(stateChangeHandler)
        }
    }

    override fun onCreated(accessory: Accessory, session: AccessorySession) {
        // no-op
    }

    override fun onReleased(accessory: Accessory, session: AccessorySession) {
        // no op
    }

    /**
     * This method sends a call to Accessory telling whether we are interested in receiving Audio
     * wake words back or not.
     */
    fun syncVBMEnabledStateWithAccessory() = GlobalScope.launch(threadContext) {
        Logger.d(LOG_TAG, "Syncing VBM Enabled state with accessory if there is a mismatch.")
        // If either feature state is unknown (null), the sync is skipped and the accessory keeps
        // its current state.
        val dutyCycleEnabled = vbmFeatureGatingService.isFeatureEnabled(FGSFeatureName.DutyCycleMembership.featureName)
            ?: return@launch
        val retroModeSupported = vbmFeatureGatingService.isFeatureEnabled(FGSFeatureName.RetroModeCapability.featureName)
            ?: return@launch
        // Audio capture is wanted only when retro mode is supported, the user is enrolled and duty
        // cycle is enabled; any false sends false.
        val retroFlagEnabled = retroModeSupported && enrollmentStatusPersistor.getIsEnrolled() && dutyCycleEnabled
        Logger.d(LOG_TAG, "Setting AudioCaptureIntended to: $retroFlagEnabled")
        val audioCaptureIntended = VbmDeviceState.AudioCaptureIntended(retroFlagEnabled)
        VbmConnectivityManager.setStateAndWaitForSyncState(audioCaptureIntended, MetricMethod.ACCESSORY_SYNC)
    }

    // Make sure that we only have single thread for all VBM-Accessory communication
    companion object {
        /**
         * A single thread so that all syncs with the accessory run one after another rather than
         * overlapping.
         */
        private val threadContext =
            newSingleThreadContext("accessoryAudioEnabler")
        /**
         * Shared by every handler instance, so at most one instance's stateChangeHandler is
         * subscribed at a time.
         */
        private val subscribedToStateCommunicator = AtomicBoolean(false)
        private var LOG_TAG = "AcsyAudioEnablerHandler"
    }
}
