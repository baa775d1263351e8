/*
 * Serves treatments from the local treatment store for requested features that no origin ranked
 * above the cache has answered, labelling each hit fresh or last-known by age and dropping hits
 * past a day limit.
 */
package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.featuregating.TreatmentSource
import java.util.concurrent.TimeUnit

internal class CachedTreatmentFetchLogic: TreatmentFetchLogic {
  override suspend fun retrieve(
      inputFeatures: Set<FeatureTreatmentRequest>,
      existingResults: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
      context: TreatmentFetchContext): Map<String, TreatmentFetchResult> {
    // Keeps only features no higher-priority origin resolved, so cached values never override
    // them.
    val feedbackQualifiedFeatures = inputFeatures.filter { feature ->
      !existingResults.originContainsKey(feature.name, TreatmentOrigin.higherPriorityThan(TreatmentOrigin.CACHE))
    }

    val fetched = feedbackQualifiedFeatures.map { feature ->
      Pair(feature, context.treatmentStore.retrieve(feature.name))
    }.filter { it.second != null }.mapNotNull { pair ->
      val refreshInterval = TimeUnit.MINUTES.toMillis(pair.first.refreshIntervalInMins.toLong())
      val refreshSoftMax = pair.second!!.updatedTime.time + refreshInterval
      val refreshHardMax = pair.second!!.updatedTime.time + TimeUnit.DAYS.toMillis(maxCacheTtlDays)

      // Past the hard limit the entry is dropped, leaving the feature with no result here.
      if (context.fetchStartTimeMillis >= refreshHardMax) {
        null
      } else {
        Pair(pair.first.name, TreatmentFetchResult(pair.second!!.treatment,
            if (context.fetchStartTimeMillis > refreshSoftMax) {
              TreatmentSource.LAST_KNOWN
            } else {
              TreatmentSource.CACHE
            }))
      }
    }.associateBy({ it.first }, { it.second })

    return fetched
  }
}
