package com.amazon.wellness.featuregate

/**
 * Class to convert treatment entries to a string pair.
 */
private object TreatmentKeyValuePair : (Map.Entry<String, TreatmentFetchResult>) -> Pair<String, String> {
    /**
     * Converts the treatment into a string pair from the given [v].
     */
    override fun invoke(v: Map.Entry<String, TreatmentFetchResult>) = v.key to v.value.treatmentValue
}
