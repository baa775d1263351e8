package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest

/**
 * Retrieves feature treatments from every [TreatmentOrigin] and hands the results to the
 * cache update handler.
 */
internal suspend fun AxleFeatureGatingClient.refreshFeatureTreatments(
    translatedRequest: Set<String>,
) {
    // One fetch context is built up front and shared by every origin's retrieve call and by the
    // cache update handler.
    val fetchContext = buildFetchContext()
    TreatmentOrigin.values().map { origin ->
        origin to origin.retrieve(
            requestedFeatures = translatedRequest.map { FeatureTreatmentRequest(it, 0) }.toSet(),
            snapshot = emptyMap(),
            context = fetchContext,
        )
    }.toMap().let {
        // The map has one entry per TreatmentOrigin value, since each origin appears once as a
        // key.
        handleFeatureTreatmentCacheUpdate(it, fetchContext)
    }
}
