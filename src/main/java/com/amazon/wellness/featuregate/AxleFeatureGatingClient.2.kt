package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.TreatmentSource
import java.util.EnumSet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.actor

/**
 * Feature Gating shared variables
 */
@ObsoleteCoroutinesApi
val featureGatingClientContext = newSingleThreadContext("featureGatingClientContext")

// set of sources from which fresh treatments are returned
internal val FRESH_TREATMENT_SOURCES: EnumSet<TreatmentSource> = EnumSet.of(
    TreatmentSource.CACHE,
    TreatmentSource.SERVICE
)

// define optimism level for each cascade component
internal val TREATMENT_SOURCE_OPTIMISM_MAPPING: (TreatmentSource) -> Int = {
    when (it) {
        // Lower values mean a fresher source: cache 0, service 1, last known 2, default 3.
        TreatmentSource.CACHE -> 0
        TreatmentSource.SERVICE -> 1
        TreatmentSource.LAST_KNOWN -> 2
        TreatmentSource.DEFAULT -> 3
    }
}

// define metric names for each cascade component
internal val TREATMENT_SOURCE_METRIC_MAPPING: (TreatmentSource) -> String = {
    when (it) {
        // Each source reports its own metric, so cache, service, expired cache and default hits
        // can be counted apart.
        TreatmentSource.CACHE -> "featureTreatmentCacheHit"
        TreatmentSource.SERVICE -> "featureTreatmentServiceHit"
        TreatmentSource.LAST_KNOWN -> "featureTreatmentExpiredCacheHit"
        TreatmentSource.DEFAULT -> "featureTreatmentMaxTtlHit"
    }
}

// actor that runs queued treatment fetches one at a time on featureGatingClientContext
@ObsoleteCoroutinesApi
@Suppress("EXPERIMENTAL_API_USAGE")
internal val treatmentFetchActor = GlobalScope.actor<suspend () -> Boolean>(featureGatingClientContext) {
  // Fetches run in arrival order on the single thread, and each suspends the loop until it
  // returns, so two fetches never overlap.
  for (fetch in channel) fetch()
}
