/*
 * Schedules a periodic background job that runs FeatureGatingSyncService, and also runs an
 * immediate sync of every feature in the manifest. The job repeats hourly, retries with
 * exponential backoff starting at five minutes, and must have internet, applied through the
 * network selector chosen at construction. A sync loads the manifest, merges every feature into
 * one set, waits for the shared client and sends one refresh request. Each sync records a metric
 * event with a success rate, an error counter on failure, and its duration.
 */
package com.amazon.wellness.featuregate.sync

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import com.amazon.wellness.featuregate.FeatureGatingManifestLoader
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.featuregating.RefreshFeatureTreatmentsRequest
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.util.LegacyNetworkTypeSelector
import com.amazon.wellness.platform.util.NetworkType
import com.amazon.wellness.platform.util.NetworkTypeSelector
import com.amazon.wellness.platform.util.Sdk28NetworkTypeSelector

import java.util.Date
import java.util.stream.Collectors

import kotlinx.coroutines.Deferred

/**
 * Axle implementation of the [FeatureGatingSyncScheduler] interface. This class is responsible for
 * scheduling a background job to periodically sync the feature treatments. It is also responsible
 * for immediately syncing all features registered with the SDK when requested.
 */
internal class AxleFeatureGatingSyncScheduler(
    private val context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(
        context.applicationContext,
        TAG
    ),
    private val featureManifestLoader: FeatureGatingManifestLoader = FeatureGatingManifestLoader(
        context.applicationContext
    ),
    private val featureGatingClient: Deferred<FeatureGatingClient> = FeatureGatingShared.featureGatingClient,
    private val networkTypeSelector: NetworkTypeSelector = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        /**
         * API 28 (P) and above get this selector; older devices get the legacy one.
         */
        Sdk28NetworkTypeSelector()
    } else {
        LegacyNetworkTypeSelector()
    }
) : FeatureGatingSyncScheduler {
    /**
     * Schedule the [FeatureGatingSyncService] to run periodically
     */
    fun schedule() {
        AxleLog.debug(TAG, "Scheduling feature gate sync")
        val componentName = ComponentName(context, FeatureGatingSyncService::class.java.name)
        val jobBuilder =
            JobInfo.Builder(syncJobId, componentName)
                .setPeriodic(syncJobIntervalMs)
                .setBackoffCriteria(
                    syncJobRetryIntervalMs,
                    JobInfo.BACKOFF_POLICY_EXPONENTIAL
                )
        // setRequiredNetwork is resolved through the selector brought into scope by with, so the
        // selector decides how the internet requirement is applied to the builder.
        val jobInfo = with(networkTypeSelector) { jobBuilder.setRequiredNetwork(NetworkType.INTERNET_CAPABILITY) }.build()
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Because the job id is fixed, scheduling again replaces the existing job with that id
        // rather than adding a second one.
        jobScheduler.schedule(jobInfo)
    }

    /**
     * Syncs all the features registered with the feature manifest.
     */
    suspend fun syncAllRegisteredFeatures() {
        AxleLog.debug(TAG, "Syncing all registered features")
        val metricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, FEATURE_TREATMENT_SYNC_METRIC)
        // Epoch milliseconds; for example, a start of 1000 and an end of 1250 record a Time of
        // 250.0.
        val startTime = Date().time
        var successRate = "SuccessRate"
        try {
            // A null manifest is treated as an empty map, so a request with an empty feature set
            // is still sent. The set drops duplicate features, and filterNotNull removes null
            // ones.
            val registeredFeatures = featureManifestLoader.getRegisteredFeatures()
            // Make a single request for all features instead of multiple requests for individual features.
            val allFeatures = registeredFeatures.orEmpty().values.stream()
                .flatMap { it.stream() }
                .map { it.feature }
                .collect(Collectors.toSet())
            // Suspends until the shared client is ready; if creating it failed, the error lands in
            // the catch block.
            val featureTreatmentClient = featureGatingClient.await()
            featureTreatmentClient.refreshFeatureTreatments(
                RefreshFeatureTreatmentsRequest(allFeatures.filterNotNull().toSet())
            )
            metricEvent.addCounter(successRate, 1.0)
        } catch (e: Throwable) {
            // For an IOException this yields counters named Error.IOException and
            // SuccessRate.Error.IOException.
            val errorMetric = "Error.${e.javaClass.getSimpleName()}"
            metricEvent.addCounter(successRate, 0.0)
            metricEvent.addCounter(errorMetric, 1.0)
            metricEvent.addCounter("$successRate.$errorMetric", 1.0)
            // Rethrown so the caller sees the failure; the finally block still records the event.
            throw e
        } finally {
            val endTime = Date().time
            metricEvent.addTimer("Time", (endTime - startTime).toDouble())
            // Runs on both success and failure, so every sync emits exactly one event.
            metrics.metrics.recordMetric(metricEvent, null)
        }
    }
}
