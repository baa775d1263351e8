package com.amazon.wellness.platform.featuregating

/**
 * Holds one treatment and its update time per feature name.
 */
interface FeatureTreatmentStore {

    /**
     * Retrieve a [TreatmentDetails] object based on the featureName.
     *
     * @param featureName The identifier of the feature.
     * @return A [TreatmentDetails] object containing the treatment value and its timestamp.
     * `null` if the key doesn't exist.
     */
    suspend fun retrieve(featureName: String): TreatmentDetails?

    /**
     * Get an instance of [FeatureTreatmentStoreEditor] to perform mutations.
     *
     * @return The editor instance.
     */
    suspend fun edit(): FeatureTreatmentStoreEditor
}
