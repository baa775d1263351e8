package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.featuregating.TreatmentSource

/**
 * Returns a treatment for a [FeatureTreatmentRequest] that was
 * made from [context].
 */
internal class ServiceTreatmentFetchLogic : TreatmentFetchLogic {
    /**
     * Returns a [Map] where the key is the [Feature.feature] and the value is its [treatment].
     */
    override suspend fun retrieve(
        inputFeatures: Set<FeatureTreatmentRequest>,
        existingResults: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
        context: TreatmentFetchContext
    ): Map<String, TreatmentFetchResult> {
        // Queries every requested name, ignoring existingResults. Whatever keys the retriever
        // returns are tagged SERVICE, and toSet drops duplicate names.
        return context.treatmentRetriever
            .retrieveTreatments(inputFeatures.map { it.name }.toSet())
            .map { it.key to TreatmentFetchResult(it.value, TreatmentSource.SERVICE) }
            .toMap()
    }
}
