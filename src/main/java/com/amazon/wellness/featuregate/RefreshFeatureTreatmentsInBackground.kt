/*
 * Retrieves the batch's requested features from the cache and service origins using one shared
 * fetch context, then passes the origin-keyed results to the cache update handler. Any Exception
 * is logged and not rethrown.
 */
package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.logging.AxleLog

/**
 * Refreshes the requested feature treatments from the cache and service origins, logging any failure.
 */
internal suspend fun AxleFeatureGatingClient.refreshFeatureTreatmentsInBackground(
    request: FeatureTreatmentBatchRequest,
) {
    try {
        val fetchContext = buildFetchContext()
        // Only these two origins are queried, in list order, and toMap keys each result by its
        // origin.
        listOf(TreatmentOrigin.CACHE, TreatmentOrigin.SERVICE).map { origin ->
            origin to origin.retrieve(
                requestedFeatures = request.features.toSet(),
                snapshot = emptyMap(),
                context = fetchContext,
            )
        }.toMap().let {
            handleFeatureTreatmentCacheUpdate(it, fetchContext)
        }
    } catch (ex: Exception) {
        AxleLog.error("FeatureGatingClient", "Background refresh post retrieveFeatureTreatments failed", ex)
    }
}
