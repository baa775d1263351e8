package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Produces the result for the given batch request and completes [deferrableResult] with it,
 * or with the failure.
 */
internal suspend fun AxleFeatureGatingClient.runFeatureTreatmentBatch(
    deferrableResult: CompletableDeferred<FeatureTreatmentBatchResult>,
    request: FeatureTreatmentBatchRequest,
): Boolean =
    try {
        // The returned Boolean is whatever complete or completeExceptionally reports, so it is
        // false when the deferred was already completed.
        deferrableResult.complete(produceBatchResult(request))
    } catch (ex: Exception) {
        // Only Exception is caught, so other Throwables propagate and leave the deferred
        // incomplete.
        deferrableResult.completeExceptionally(ex)
    }
