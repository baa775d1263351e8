package com.amazon.wellness.connectivity.featureGating

import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult

/**
 *  Listener implementation for batch treatment feature gating update.  Tests treatment results
 *  to determine which features are enabled.
 */
internal class FeatureTreatmentBatchListener(
    private val listener: (updated: Map<ConnectivityFeature, Boolean>) -> Unit,
) : (FeatureTreatmentBatchResult) -> Unit {
    /**
     * Only a Success result is mapped; any other result type throws InvalidTreatmentResult.
     */
    override fun invoke(treatmentResult: FeatureTreatmentBatchResult) {
        // Names with no matching ConnectivityFeature are dropped, so the map may be empty; a
        // feature maps to true only if its value equals one of its enabled treatments.
        when (treatmentResult) {
            is FeatureTreatmentBatchResult.Success -> {
                // Construct map of all known features in the result, each tested against its treatment.
                // Map's keys: ConnectivityFeatures.
                val map = treatmentResult.response.treatments.entries.mapNotNull { (name, value) ->
                    val feature = ConnectivityFeature.from(name)
                    // If a matching feature is returned, test if value passed in matches any of
                    // its enabled treatments, and map the result.
                    feature?.let { it to feature.enabledTreatmentList.any { enabled -> enabled.getTreatment() == value } }
                }.toMap()
                // The map is passed even when empty.
                listener(map).exhaustive
            }
            else -> throw FeatureGatingException.InvalidTreatmentResult("Unexpected type of sealed treatment class returned $treatmentResult")
        }
    }
}
