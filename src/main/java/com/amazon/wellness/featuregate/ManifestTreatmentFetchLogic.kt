package com.amazon.wellness.featuregate

import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.featuregating.TreatmentSource

/**
 * Retrieves the [TreatmentFetchResult] for a given [Feature] from the [Manifest].
 *
 * @see [Manifest].
 */
internal class ManifestTreatmentFetchLogic : TreatmentFetchLogic {

    /**
     * Returns a [Map] where the key is the [Feature.feature] and the value is its [treatment].
     */
    override suspend fun retrieve(
        inputFeatures: Set<FeatureTreatmentRequest>,
        existingResults: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
        context: TreatmentFetchContext
    ): Map<String, TreatmentFetchResult> {
        val expectedFeatures = inputFeatures.map { it.name }

        // Check to see if any of these feature treatments have already been retrieved (non-default)
        val featuresNotRetrieved = expectedFeatures.filter {
            // Skips features already answered by an origin ranked above MANIFEST, so only the
            // remaining ones must be registered here.
            !existingResults.originContainsKey(it, TreatmentOrigin.higherPriorityThan(TreatmentOrigin.MANIFEST))
        }

        val actualFeatures = context.manifestLoader
            .getRegisteredFeatures()
            .orEmpty()
            .values
            .asSequence()
            .flatMap { it.asSequence() }
            .filter { featuresNotRetrieved.contains(it.feature) }
            .map {
                // The manifest only supplies the default treatment. If a feature is listed in
                // several registered groups, toMap keeps the last one seen.
                it.feature!! to TreatmentFetchResult(
                    it.defaultTreatment!!, TreatmentSource.DEFAULT
                )
            }
            .toMap()

        val hasAllFeatures = actualFeatures.keys.containsAll(featuresNotRetrieved)

        // Record metrics of whether the manifest had all requested features
        val metrics = context.metrics.metrics
        val event = metrics.createMetricEvent(context.metrics.serviceName, "featureTreatmentPresenceInManifest")
        // The event is recorded in finally, so it is emitted even if adding the counter throws,
        // and always before the absence check below.
        try {
            event.addCounter("AllFeaturesPresent", if (hasAllFeatures) 1.0 else 0.0)
        } finally {
            metrics.recordMetric(event, null)
        }

        // For example, requesting a and b when only a is registered records 0.0 and then throws
        // naming [b].
        if (!hasAllFeatures) {
            throw FeatureGatingClientException.AbsentFromManifestException(
                "Some requested features are not registered: ${featuresNotRetrieved - actualFeatures.keys}."
            )
        }

        return actualFeatures
    }

}
