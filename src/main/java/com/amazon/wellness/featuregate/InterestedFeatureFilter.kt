package com.amazon.wellness.featuregate

/**
 * Filter to avoid updating on non-interested feature keys.
 */
private class InterestedFeatureFilter(private val features: Set<String>) :
    (Map.Entry<String, TreatmentFetchResult>) -> Boolean {
    /**
     * Removes any non-interested features from the incoming treatment update set.
     */
    override fun invoke(value: Map.Entry<String, TreatmentFetchResult>) = value.key in features
}
