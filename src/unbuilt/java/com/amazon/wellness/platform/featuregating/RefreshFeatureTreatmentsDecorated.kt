/*
 * Fetches treatments for the requested names, then feeds them to the cache-update handler; a
 * retrieval exception skips the update.
 */
package com.amazon.wellness.platform.featuregating

internal suspend fun AxleFeatureGatingClient.refreshFeatureTreatmentsDecorated(request: RefreshFeatureTreatmentsRequest) {
    val treatmentsFromService = treatmentRetriever.retrieveTreatments(request.featureNames)
    handleFeatureTreatmentCacheUpdate(treatmentsFromService)
}
