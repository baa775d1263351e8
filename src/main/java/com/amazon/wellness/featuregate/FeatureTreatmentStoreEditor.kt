package com.amazon.wellness.featuregate

import java.util.Date

/**
 * save and delete return the editor so calls can chain, and nothing takes effect until apply is
 * called.
 */
interface FeatureTreatmentStoreEditor {
    /**
     * Create or update the feature treatment within store.
     * @param featureName The unique key that is identified to a feature.
     * @param treatment The expected treatment that corresponds to that feature.
     * @param updatedTime The time the treatment was updated.
     */
    suspend fun save(featureName: String, treatment: String, updatedTime: Date): FeatureTreatmentStoreEditor

    /**
     * Delete and existing treatment.
     */
    suspend fun delete(): FeatureTreatmentStoreEditor

    /**
     * Apply and perform the store operation.
     */
    suspend fun apply()
}
