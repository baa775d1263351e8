package com.amazon.wellness.featuregate

/**
 * Function for converting treatment map entries to pair form.
 */
private object TreatmentEntryToPair : (Map.Entry<String, TreatmentFetchResult>) -> Pair<String, TreatmentFetchResult> {
    /**
     * Converts the given [entry] to a [Pair].
     */
    override fun invoke(
        entry: Map.Entry<
            String,
            TreatmentFetchResult,
        >,
    ): Pair<String, TreatmentFetchResult> = entry.key to entry.value
}
