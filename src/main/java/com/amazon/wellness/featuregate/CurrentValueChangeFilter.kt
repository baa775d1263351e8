package com.amazon.wellness.featuregate

/**
 * Filter to avoid updating on no-change values.
 */
private class CurrentValueChangeFilter(private val currentCachedValues: Map<String, TreatmentFetchResult>) :
    (Map.Entry<String, TreatmentFetchResult>) -> Boolean {
    /**
     * Filter removes updates with no changes from cache.
     */
    override fun invoke(entry: Map.Entry<String, TreatmentFetchResult>) =
        entry.value.treatmentValue != currentCachedValues[entry.key]?.treatmentValue
}
