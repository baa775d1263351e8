/*
 * Job service that regenerates stored speaker id embeddings when the model artifact versions on
 * the device are reported as different. schedule queues a one-off job, and onCreate builds the
 * enrollment data manager, reenrollment controller, version tracker and feature gate that
 * onStartJob then uses on a single-thread coroutine dispatcher. App embeddings are regenerated
 * when the controller asks for it; accessory embeddings additionally need the accessory enrollment
 * capability flag. After regeneration, outdated artifact version keys are dropped and timers and
 * counters are recorded, with jobFinished called from a finally block when the coroutine ends.
 */
package com.amazon.sentiment

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import com.amazon.sentiment.accessory.FGSFeatureName
import com.amazon.sentiment.accessory.VbmFeatureGatingService
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.asCoroutineDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.cancel
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineDispatcher

class SpeakerIdEmbeddingRegenerationService : JobService() {

    /**
     * Created in onCreate from a new single-thread executor, so the regeneration steps run one
     * after another off the main thread; onDestroy and onStopJob call cancel on it.
     */
    private lateinit var coroutineDispatcher: CoroutineDispatcher

    lateinit var reenrollmentController: ReenrollmentController
    lateinit var dataManager: EnrollmentDataManager
    lateinit var modelArtifactVersion: ModelArtifactVersion
    lateinit var vbmFeatureGatingService: VbmFeatureGatingService

    override fun onCreate() {
        super.onCreate()
        dataManager = EnrollmentDataManager(applicationContext)
        reenrollmentController = ReenrollmentController(applicationContext, dataManager)
        modelArtifactVersion = ModelArtifactVersion(dataManager)
        coroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        vbmFeatureGatingService = VbmFeatureGatingService(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineDispatcher.cancel()
    }

    //N.B: Always return true; the work runs on a coroutine and jobFinished is called when it ends.
    override fun onStartJob(params: JobParameters): Boolean {
        GlobalScope.launch(coroutineDispatcher) {
            try {
                // When versions match, nothing is regenerated or deleted and only the up-to-date
                // counter is recorded.
                if (!modelArtifactVersion.areModelArtifactVersionsDifferent()) {
                    Logger.d(TAG, "Model version on the device is up to date. Skipping speaker id embedding regeneration.")
                    Metrics.recordCounter(
                        MetricMethod.SPEAKER_ID, MetricCounterName.SPEAKER_MODEL_UP_TO_DATE)
                } else {
                    Metrics.recordCounter(MetricMethod.SPEAKER_ID, MetricCounterName.SPEAKER_MODEL_OUTDATED)
                    // Both checks are made before any regeneration starts, so the app pass cannot
                    // change the accessory decision.
                    var shouldRegenerateForApp = reenrollmentController.isAppReenrollmentNecessary()
                    var shouldRegenerateForAccessory = reenrollmentController.isAccessoryReenrollmentNecessary()
                    // Compared with == true below, so only a true answer enables accessory
                    // regeneration, even when the controller asks for it.
                    val isAccessoryEnrollmentCapabilityEnabled = vbmFeatureGatingService.isFeatureEnabled(FGSFeatureName.AccessoryEnrollmentCapability.featureName)
                    if (shouldRegenerateForApp || shouldRegenerateForAccessory) {
                        // Set inside the timed block and read after it, so the postfix timer
                        // reports the milliseconds from startTimer to endTimer, e.g. 1200 when the
                        // block started at 5000 and ended at 6200.
                        var totalRegeneration = 0.0
                        Metrics.record(MetricMethod.SPEAKER_ID, MetricTimerName.TOTAL_REGENERATION, null) {
                            val startTimer = System.currentTimeMillis()
                            Logger.d(TAG, "Model version on the device is outdated.")
                            if (shouldRegenerateForApp) {
                                Logger.d(TAG, "Regenerating speaker id embeddings for app enrollment")
                                Metrics.record(MetricMethod.SPEAKER_ID, MetricTimerName.APP_EMBEDDING_GENERATION, null) {
                                    reenrollmentController.regenerateAppEnrolledSpeakerIdEmbeddings()
                                }
                                Logger.d(TAG, "Regeneration of speaker id embeddings for app enrollment succeeded.")
                            } else {
                                Logger.d(TAG, "Regeneration not required for app enrollment")
                            }
                            if(isAccessoryEnrollmentCapabilityEnabled == true && shouldRegenerateForAccessory) {
                                Logger.d(TAG, "Regenerating speaker id embeddings for accessory enrollment, $isAccessoryEnrollmentCapabilityEnabled")
                                Metrics.record(
                                    MetricMethod.SPEAKER_ID,
                                    MetricTimerName.ACCESSORY_EMBEDDING_GENERATION,
                                    null
                                ) {
                                    reenrollmentController.regenerateAccessoryEnrolledSpeakerIdEmbeddings()
                                }
                                Logger.d(TAG, "Regeneration of speaker id embeddings for accessory enrollment succeeded.")
                            } else {
                                Logger.d(TAG, "Regeneration not required for accessory enrollment")
                            }
                            // Runs only after the regeneration calls return; if one throws, the
                            // keys stay, the timers after it are skipped, and the finally block
                            // still ends the job.
                            deleteObsoleteModelArtifactKeys()
                            val endTimer = System.currentTimeMillis()
                            totalRegeneration = (endTimer - startTimer).toDouble()
                        }
                        // The postfix follows the feature flag, not whether accessory embeddings
                        // were actually regenerated.
                        Metrics.recordTimerWithPostfix(
                            MetricMethod.SPEAKER_ID,
                            MetricTimerName.TOTAL_REGENERATION,
                            if (isAccessoryEnrollmentCapabilityEnabled == true) "with_accessory" else "without_accessory",
                            totalRegeneration
                        )
                    } else {
                        Logger.d(TAG, "Reenrollment not required for app and accessory, returning")
                    }
                }
            }
            finally {
                // Passing false asks the scheduler not to reschedule, including when the work
                // above threw.
                jobFinished(params, false)
            }
        }
        return true
    }

    //N.B: Always return true
    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks JobScheduler to reschedule the job according to its retry policy.
        coroutineDispatcher.cancel()
        return true
    }

    private fun deleteObsoleteModelArtifactKeys() {
        Logger.d(TAG, "Successfully regenerated speaker id embeddings")
        val newModelArtifactVersions = modelArtifactVersion.getNewModelArtifactVersions()
        val oldModelArtifactKeys = modelArtifactVersion.getOldModelArtifactVersions()
        // Key set difference: with old keys {a, b} and new keys {b, c}, only a is deleted, and
        // keys present only in the new set are left alone.
        val outdatedArtifacts = oldModelArtifactKeys.keys - newModelArtifactVersions.keys
        outdatedArtifacts.forEach { artifactKey ->
            modelArtifactVersion.deleteModelArtifactVersion(artifactKey)
        }
    }

    companion object {
        /**
         * Incremented on each schedule call, so every scheduled job gets its own id within this
         * process; the counter starts again at 43600 in a new process.
         */
        var jobId = 43600
        private var TAG: String = "SpeakerIdRegenerator"

        internal fun schedule(context: Context) {
            val componentName = ComponentName(context, SpeakerIdEmbeddingRegenerationService::class.java)
            // An override deadline of 0 lets the job run without waiting on other constraints.
            val jobInfo = JobInfo.Builder(jobId++, componentName).setOverrideDeadline(0).build()
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(jobInfo)
        }
    }
}
