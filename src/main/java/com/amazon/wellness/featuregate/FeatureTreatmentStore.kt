package com.amazon.wellness.featuregate

/**
 * Callers must go through an editor to change entries; this interface itself only reads.
 */
interface FeatureTreatmentStore {
    /**
     * Create an editor to modify the store.
     */
    suspend fun edit(): FeatureTreatmentStoreEditor

    /**
     * Retrieve feature treatment details from the store
     * @param featureName Key to programmatically identify and feature and its expected treatment
     */
    suspend fun retrieve(featureName: String): TreatmentDetails?
}
