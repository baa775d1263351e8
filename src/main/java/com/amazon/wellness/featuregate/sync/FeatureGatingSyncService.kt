/*
 * Runs a feature-treatment sync as a scheduled Android job. onStartJob launches a coroutine that
 * syncs all registered features inside a metrics wrapper, and stores that coroutine in jobMap
 * under the job parameters. The coroutine calls jobFinished in its finally block, asking for a
 * retry only after a FeatureGatingClientException. onStopJob looks up the stored coroutine and
 * cancels it.
 */
package com.amazon.wellness.featuregate.sync

import android.app.job.JobParameters
import com.amazon.wellness.featuregate.featureGatingClientContext
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.coroutines.ScopedJobService
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A class that starts sync jobs to sync feature treatments for all registered features
 */
internal class FeatureGatingSyncService(
    private val jobMap: MutableMap<JobParameters, Job> = mutableMapOf()
) : ScopedJobService(Dispatchers.Default) {

    private val FEATURE_TREATMENT_SYNC_SERVICE_METRIC = "FeatureTreatmentSyncServiceMetric"

    override fun onStartJob(params: JobParameters): Boolean {
        AxleLog.debug(SYNC_SERVICE_TAG, "Feature gating sync service running")
        val context = applicationContext
        val metrics = context.createServiceMetrics("FeatureGatingSyncService")
        jobMap[params] = launch(featureGatingClientContext) {
            // Only client failures ask the scheduler to retry the job
            var needsReschedule = false
            try {
                metrics.decorate(FEATURE_TREATMENT_SYNC_SERVICE_METRIC) {
                    AxleFeatureGatingSyncScheduler(applicationContext).syncAllRegisteredFeatures()
                }
            } catch (e: FeatureGatingClientException) {
                AxleLog.error(SYNC_SERVICE_TAG, "Sync job failed", e)
                needsReschedule = true
            } catch (e: AccountNotLoggedInException) {
                // A missing login is logged without setting needsReschedule, so the job ends with
                // no retry.
                AxleLog.error(SYNC_SERVICE_TAG, "Sync job failed because the directedId is invalid")
            } finally {
                jobFinished(params, needsReschedule)
            }
        }
        // Returning true tells the platform the work continues on the coroutine, so the job stays
        // active until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        jobMap[params]?.let { job ->
            job.cancel()
        }

        // Returning false asks the platform not to reschedule a job it stopped.
        return false
    }
}
