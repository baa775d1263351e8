package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * Context passed to the fetch logic to support intermediate state tracking.
 * @param fetchStartTimeMillis Current time in ms
 * @param treatmentStore [FeatureTreatmentStore] for cached feature treatment values
 * @param treatmentRetriever [FeatureTreatmentRetriever] for retrieving feature treatment values
 *    from the server
 * @param manifestLoader [FeatureGatingManifestLoader] for any features that have been cached by
 *    feature gating manifest
 */
internal class TreatmentFetchContext(
  val fetchStartTimeMillis: Long,
  val metrics: ServiceMetrics,
  val treatmentStore: FeatureTreatmentStore,
  val treatmentRetriever: FeatureTreatmentRetriever,
  val manifestLoader: FeatureGatingManifestLoader
)
