/*
 * Runs the feature sync as a scheduled job: onStartJob launches a coroutine that syncs all
 * registered features and reports completion, keeping the coroutine keyed by its parameters so
 * onStopJob can cancel it.
 */
package com.amazon.wellness.platform.featuregating

import android.app.job.JobParameters
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedJobService
import com.amazon.wellness.platform.logging.AxleLog
import kotlinx.coroutines.Job

private val TAG = "FeatureGatingSyncService"

/**
 * A class that extends the [ScopedJobService] for scheduling and
 * synchronizing features.
 */
class FeatureGatingSyncService internal constructor(
    private val jobMap: MutableMap<JobParameters, Job> = mutableMapOf()
) : ScopedJobService(defaultDispatcher) {
    override fun onStartJob(params: JobParameters): Boolean {
        AxleLog.debug(TAG, "Feature gating sync service running")

        val job = launch(featureGatingClientContext) {
            // Ask for a reschedule only when the sync itself failed
            var needsReschedule = false
            try {
                AxleFeatureGatingSyncScheduler(applicationContext).syncAllRegisteredFeatures()
            } catch (e: FeatureGatingClientException) {
                AxleLog.error(TAG, "Sync job failed", e)
                needsReschedule = true
            } finally {
                jobFinished(params, needsReschedule)
            }
        }
        jobMap[params] = job
        // True tells the system the work continues until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        jobMap[params]?.cancel()
        // False asks the system not to reschedule a job it stopped.
        return false
    }
}
