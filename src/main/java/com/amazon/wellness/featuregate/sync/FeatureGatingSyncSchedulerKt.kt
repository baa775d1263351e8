@file:JvmName("FeatureGatingSyncSchedulerKt")

package com.amazon.wellness.featuregate.sync

import java.util.concurrent.TimeUnit

/**
 * Used as both the log tag and the metrics service name.
 */
internal const val TAG = "FeatureGatingSyncScheduler"

// This is an arbitrary job id to set to the job service. This may matter if we wanted
// to look up the info about this service in dumpsys.
internal const val syncJobId = 9987

/**
 * Metric event name recorded for each sync attempt, with SuccessRate, error and Time values.
 */
internal const val FEATURE_TREATMENT_SYNC_METRIC = "featureTreatmentSync"

// This determines the interval at which the job service fetches features.
internal val syncJobIntervalMs = TimeUnit.HOURS.toMillis(1)

// If the job service fails, this determines the interval at which to retry it.
internal val syncJobRetryIntervalMs = TimeUnit.MINUTES.toMillis(5)
