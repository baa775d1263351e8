package com.amazon.wellness.platform.featuregating

import java.util.concurrent.TimeUnit

private const val TAG = "FeatureGatingSyncScheduler"
private const val syncJobId = 9987
private const val FEATURE_TREATMENT_SYNC_METRIC = "featureTreatmentSync"
/**
 * Regular sync runs hourly; after a failure the retry interval is five minutes.
 */
internal val syncJobIntervalMs = TimeUnit.HOURS.toMillis(1)
internal val syncJobRetryIntervalMs = TimeUnit.MINUTES.toMillis(5)

/**
 * Responsible for scheduling and synchronizing all the features.
 */
internal interface FeatureGatingSyncScheduler {

    /**
     * A function to schedule a job service
     *
     */
    fun schedule()

    /**
     * This function runs the logic to synchronize all the features.
     */
    suspend fun syncAllRegisteredFeatures()
}
