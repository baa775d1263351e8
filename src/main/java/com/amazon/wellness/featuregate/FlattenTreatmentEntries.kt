package com.amazon.wellness.featuregate

/**
 * Function for flattening entry sets paired with their origin for processing.
 */
private object FlattenTreatmentEntries :
    (Map.Entry<TreatmentOrigin, Map<String, TreatmentFetchResult>>) -> Sequence<Map.Entry<String, TreatmentFetchResult>> {
    /**
     * Flattens the value set of the given [entry] so entries can be processed sequentially.
     */
    override fun invoke(
        entry: Map.Entry<
            TreatmentOrigin,
            Map<String, TreatmentFetchResult>,
        >,
    ): Sequence<Map.Entry<String, TreatmentFetchResult>> {
        // The origin key is dropped, so when several origins report the same feature key, the
        // flattened sequence holds one entry per origin.
        val treatmentMap = entry.value
        return treatmentMap.asSequence()
    }
}
