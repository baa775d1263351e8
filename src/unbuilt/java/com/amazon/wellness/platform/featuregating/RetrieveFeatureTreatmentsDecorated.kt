/*
 * Delegates a batch treatment request straight to retrieveFeatureTreatmentsImpl and returns its
 * result unchanged.
 */
package com.amazon.wellness.platform.featuregating

internal suspend fun AxleFeatureGatingClient.retrieveFeatureTreatmentsDecorated(
    request: FeatureTreatmentBatchRequest
): FeatureTreatmentBatchResult {
    return retrieveFeatureTreatmentsImpl(request)
}
