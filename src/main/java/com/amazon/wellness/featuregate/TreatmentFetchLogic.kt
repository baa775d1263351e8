package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import java.io.IOException

/**
 * Defines an interface for specifying time-sepecifc treatment fetch behavior.
 *
 * This abstraction allows to easily create chains of treatment fetch behaviors (e.g. fake
 * overrides, cache, manifest loader, and whether to allow network servers requests.
 */
internal interface TreatmentFetchLogic {

  /**
   * Get the treatment for a list of features.
   *
   * @param inputFeatures Set of features to request the treatment for
   * @param existingResults Treatments that have already been fetched
   * @param context Context for the fetch (e.g. to provide stores, retrievers, etc)
   * @return The requested features which are not returned in the existing session
   */
  @Throws(FeatureGatingClientException::class, IOException::class)
  suspend fun retrieve(
    inputFeatures: Set<FeatureTreatmentRequest>,
    existingResults: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
    context: TreatmentFetchContext
  ): Map<String, TreatmentFetchResult>
}

/**
 * Checks to see if this origin map contains a result for the requested key.
 * @param key Feature key to query
 * @param origins Ordered list of origins to consider. This existence of the key in any origin in
 *    this list will cause the query to return true.
 * @return True if any of the given origins contains the key
 */
internal fun Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>.
    originContainsKey(key: String, origins: List<TreatmentOrigin>): Boolean =
      // Loop through origins to find if any one of them contains the request key
      origins.any { this[it]?.containsKey(key) == true }

/**
 * Maximum number of days to allow a known is enabled treatment in the cache.
 */
internal const val maxCacheTtlDays: Long = 7
