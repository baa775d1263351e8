/*
 * Persists feature treatments in a private SharedPreferences file, storing each feature as two
 * entries: the treatment string and its update time in epoch milliseconds. Reads go through
 * retrieve, while writes go through an editor obtained from edit. The editor's save and delete
 * calls only stage changes until apply commits them. Retrieve, save and delete are each wrapped in
 * metrics decoration under their own operation name.
 */
package com.amazon.wellness.platform.featuregating

import android.content.Context
import android.content.SharedPreferences

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

import java.util.Date

class SharedPreferencesFeatureTreatmentStore(
    context: Context,
    private val metrics: ServiceMetrics = context.createServiceMetrics(SERVICE_NAME),
) : FeatureTreatmentStore {

    /**
     * Instance of the [SharedPreferences] to Save and retrieve data.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        FEATURE_TREATMENT_NAMESPACE,
        Context.MODE_PRIVATE
    )

    override suspend fun retrieve(featureName: String): TreatmentDetails? = metrics.decorate(
        "retrieve"
    ) {
        // For featureName "Sleep" the keys are "Sleep-TreatmentValue" and "Sleep-LastUpdated".
        val featureTreatmentKey = getFeatureTreatmentKey(featureName)
        val featureUpdatedTimeKey = getFeatureUpdatedTimeKey(featureName)
        // A feature counts as present only when both its treatment key and its timestamp key
        // exist; if either is missing the result is null, so a half-written entry is not returned.
        val featureSharedPreference = sharedPreferences.takeIf {
            it.contains(featureTreatmentKey) && it.contains(featureUpdatedTimeKey)
        }

        return@decorate featureSharedPreference?.let {
            sharedPreferences.getString(featureTreatmentKey, null)?.let {
                TreatmentDetails(
                    it,
                    Date(
                        sharedPreferences.getLong(featureUpdatedTimeKey, -1L)
                    )
                )
            }
        }
    }

    override suspend fun edit(): FeatureTreatmentStoreEditor =
        SharedPreferencesFeatureTreatmentStoreEditor(sharedPreferences.edit())

    /**
     * A consumer of [FeatureTreatmentStoreEditor] interface to perform mutations.
     */
    inner class SharedPreferencesFeatureTreatmentStoreEditor(
        private val editor: SharedPreferences.Editor,
    ) : FeatureTreatmentStoreEditor {

        override suspend fun save(
            featureName: String,
            treatment: String,
            updatedTime: Date
        ) = metrics.decorate("save") {
            // Both entries are staged on the same editor, so the later apply call commits them
            // together.
            editor.putString(getFeatureTreatmentKey(featureName), treatment)
                .putLong(getFeatureUpdatedTimeKey(featureName), updatedTime.time)
            this@SharedPreferencesFeatureTreatmentStoreEditor
        }

        // Clearing removes every entry in this preferences file, not just one feature's keys.
        override suspend fun delete(): FeatureTreatmentStoreEditor = metrics.decorate("delete") {
            editor.clear()
            this@SharedPreferencesFeatureTreatmentStoreEditor
        }

        // SharedPreferences.Editor.apply updates memory at once and writes to disk in the
        // background, without reporting failure.
        override suspend fun apply() {
            editor.apply()
        }
    }

    /**
     * Generate a unique key to save a feature's update timestamp under.
     *
     * @param featureName The identifier of the feature
     */
    private fun getFeatureUpdatedTimeKey(featureName: String) = "$featureName-LastUpdated"

    /**
     * Genereate a unique key to save the value of a feature's treatment under.
     *
     * @param featureName The identifer of the feature
     */
    private fun getFeatureTreatmentKey(featureName: String) = "$featureName-TreatmentValue"
}
