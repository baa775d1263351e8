package com.amazon.wellness.platform.featuregating

import java.util.Date

/**
 * Changes are staged on the editor and only persisted by apply(), so calls can be chained and
 * committed once.
 */
interface FeatureTreatmentStoreEditor {

    /**
     * Add the [treatment] to the store.
     *
     * @param featureName The identity of the feature
     * @param treatment The treatment value of the feature
     * @param updatedTime A timestamp that the [treatment] was saved, used to know when the value was updated
     * @return The instance of this editor.
     */
    suspend fun save(featureName: String, treatment: String, updatedTime: Date): FeatureTreatmentStoreEditor

    /**
     * Delete the saved treatment values.
     *
     * @return The instance of this editor.
     */
    suspend fun delete(): FeatureTreatmentStoreEditor

    /**
     * Commits the changes to the store.
     */
    suspend fun apply()
}
