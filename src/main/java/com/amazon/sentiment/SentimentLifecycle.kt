/*
 * Sets up the sentiment feature once it is constructed with the Application and an Accessories
 * object. It initializes the logging and metrics singletons and gives the accessories to a shared
 * provider. It then registers accessory-session and feature-gating handlers in the background,
 * schedules periodic jobs and starts a remote-config listener. As activity lifecycle callbacks,
 * most methods only log the event. Activity creation also starts upload processing and an
 * enrollment sync, and each resume re-syncs the enabled state with the accessory.
 */
package com.amazon.sentiment

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.amazon.alexa.accessory.Accessories
import com.amazon.sentiment.accessory.AccessoryAudioEnablerSessionHandler
import com.amazon.sentiment.accessory.FGSFeatureName
import com.amazon.sentiment.accessory.ForceCompletePendingSessionsService
import com.amazon.sentiment.connectivity.AccessoriesProvider
import com.amazon.sentiment.connectivity.AudioBulkDataHandler
import com.amazon.sentiment.connectivity.StateCommunicator
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.datamart.DatamartUploadService
import com.amazon.sentiment.hds.HdsUploadProcessorService
import com.amazon.sentiment.hds.HdsUploadRetryService
import com.amazon.sentiment.instrumentation.AxleLogReporter
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.instrumentation.SystemMetrics
import com.amazon.sentiment.remoteconfig.RemoteConfigEventListener
import com.amazon.sentiment.scheduling.AdcSchedulePeriodicNotificationService
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.shims.ApplicationActivityLifecycleCallbacksShim

import kotlinx.coroutines.newSingleThreadContext

class SentimentLifecycle(val application: Application, private val accessories: Accessories) : ApplicationActivityLifecycleCallbacksShim {

    companion object {
        /**
         * One dedicated thread is shared by every instance, so each enrollment sync launched from
         * onActivityCreated runs on that same thread.
         */
        private val threadContext = newSingleThreadContext("sentimentLifeCycle")
    }

    init {
        // The logger gets its reporter before it is handed to the Rust logging setup on the next
        // line.
        Logger.init(AxleLogReporter())
        RustLogger.setupRustLogging(Logger)
        Metrics.init(application)
        SystemMetrics.init(application)
        StateCommunicator.init()
        // This must be set before the async block below, which subscribes a session handler
        // through AccessoriesProvider.
        AccessoriesProvider.accessories = accessories

        VbmConnectivityManager.forApplication(application)
        // The returned deferred is never awaited, so the constructor goes on to the scheduling
        // calls without waiting for these registrations.
        GlobalScope.async {
            AudioBulkDataHandler.registerAudioBulkDataHandler(application.applicationContext)

            // register handler for accessory sessions
            AccessoriesProvider.subscribe(AccessoryAudioEnablerSessionHandler(application))

            // Register feature gating listener for duty cycle and retro mode changes
            val featureGatingClient = FeatureGatingShared.featureGatingClient.await()
            // On a treatment update for either listed feature, the listener builds a fresh handler
            // and re-syncs the enabled state, the same call made on every resume.
            featureGatingClient.addFeatureTreatmentUpdateListener(
                listener = {
                    val audioEnablerHandler = AccessoryAudioEnablerSessionHandler(application)
                    audioEnablerHandler.syncVBMEnabledStateWithAccessory()
                }, features =
                setOf(
                    FGSFeatureName.DutyCycleMembership.featureName,
                    FGSFeatureName.RetroModeCapability.featureName
                )
            )
        }

        // These jobs and the remote-config listener are set up on the constructor's thread and may
        // start before the background registrations above have finished.
        AdcSchedulePeriodicNotificationService.schedulePeriodicExecution(application)
        DatamartUploadService.schedulePeriodicJob(application)
        ForceCompletePendingSessionsService.schedulePeriodicJob(application)
        HdsUploadRetryService.schedulePeriodicJob(application)
        RemoteConfigEventListener(application).listenForRemoteUpdates()
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.v("SentimentLifecycle", "onActivityPaused")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.v("SentimentLifecycle", "onActivityCreated")
        // This runs on every activity creation, not only the first one.
        HdsUploadProcessorService.processAllWithInternet(application)
        // The sync is launched on the shared single thread, so the callback returns without
        // waiting for the storage write.
        GlobalScope.launch(threadContext) {
            EnrollmentDataManager(application).syncEnrollmentStatusToStorage()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.v("SentimentLifecycle", "onActivityDestroyed")
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        Logger.v("SentimentLifecycle", "onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.v("SentimentLifecycle", "onActivityStopped")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.v("SentimentLifecycle", "onActivityStarted")
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.v("SentimentLifecycle", "onActivityResumed")
        // A new handler is built on each resume, and nothing is kept between calls.
        AccessoryAudioEnablerSessionHandler(context = application).syncVBMEnabledStateWithAccessory()
    }
}
