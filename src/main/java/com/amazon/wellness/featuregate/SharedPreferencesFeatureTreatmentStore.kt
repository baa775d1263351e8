package com.amazon.wellness.featuregate

import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import java.util.Date

/**
 * [SharedPreferences] implementation of [FeatureTreatmentStore].
 *
 * Stores the treatments and last update time relative to each feature in 2 separate [SharedPreferences]
 * keys.
 *
 * @property context The context of the calling process. The [FeatureTreatmentStore] accesses
 * [SharedPreferences] using this [Context].
 */
public class SharedPreferencesFeatureTreatmentStore(
    context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(
        context,
        "SharedPreferencesFeatureTreatmentStore"
    )
) : FeatureTreatmentStore {

    /**
     * All features share this one private file, so delete() clears every feature at once.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            "com.amazon.wellness.platform.featuregating.SharedPreferencesFeatureTreatmentStore",
            Context.MODE_PRIVATE
        )

    /**
     * Retrieves a pair consisting of the latest treatment for the given [featureName] as well
     * as its last updated time. Returns null if such values are not found.
     */
    override suspend fun retrieve(featureName: String): TreatmentDetails? =
        metrics.decorate("retrieve") {
            val treatmentKey = getFeatureTreatmentKey(featureName)
            val updatedTimeKey = getFeatureUpdatedTimeKey(featureName)

            // Both keys must exist. A feature with only one of them is treated as absent.
            if (!sharedPreferences.contains(treatmentKey) || !sharedPreferences.contains(updatedTimeKey)) {
                return@decorate null
            }

            // A stored null string also counts as absent.
            val treatment = sharedPreferences.getString(treatmentKey, null) ?: return@decorate null
            // The -1 default is never used, because the key's presence was checked above.
            val updatedTime = sharedPreferences.getLong(updatedTimeKey, -1L)

            // The stored long is epoch milliseconds, taken from Date.time in save.
            return@decorate TreatmentDetails(
                treatment, Date(updatedTime)
            )
        }

    /**
     * Starts an [SharedPreferencesFeatureTreatmentStoreEditor].
     *
     * Allows an editor (a wrapper around [SharedPreferences.Editor]) to be applied
     * atomically. All callback methods called on [FeatureTreatmentStoreEditor] will not be
     * persisted to disk until [FeatureTreatmentStoreEditor.apply] is called.
     */
    override suspend fun edit(): FeatureTreatmentStoreEditor {
        // Each call returns a fresh editor. Its changes stay pending until apply is called on it.
        return SharedPreferencesFeatureTreatmentStoreEditor(sharedPreferences.edit())
    }

    /**
     * Implementation of [FeatureTreatmentStoreEditor] for [SharedPreferencesFeatureTreatmentStore].
     * This is a wrapper around [SharedPreferences.Editor].
     *
     * Allows an editor (a wrapper around [SharedPreferences.Editor]) to be applied
     * atomically. All callback methods called on [FeatureTreatmentStoreEditor] will not be
     * persisted to disk until [FeatureTreatmentStoreEditor.apply] is called.
     */
    inner class SharedPreferencesFeatureTreatmentStoreEditor(
        private val editor: SharedPreferences.Editor
    ) : FeatureTreatmentStoreEditor {

        /**
         * Saves the treatment and updated time for the given feature.
         */
        override suspend fun save(
            featureName: String,
            treatment: String,
            updatedTime: Date
        ): FeatureTreatmentStoreEditor = metrics.decorate("save") {
            // Both keys go through the same editor, so they are applied together. For example,
            // "flag" is stored as "flag-TreatmentValue" and "flag-LastUpdated".
            editor
                .putString(getFeatureTreatmentKey(featureName), treatment)
                .putLong(getFeatureUpdatedTimeKey(featureName), updatedTime.time)
            return@decorate this
        }

        /**
         * Deletes all entries from the store.
         */
        override suspend fun delete(): FeatureTreatmentStoreEditor = metrics.decorate("delete") {
            // SharedPreferences.Editor runs clear before any puts when applied, whatever the call
            // order. Saves made in the same editor therefore survive.
            editor.clear()
            return@decorate this
        }

        /**
         * Applies all changes or deletions, committing it to disk.
         */
        override suspend fun apply() {
            // Updates memory immediately and writes to disk asynchronously, with no result
            // reported.
            editor.apply()
        }
    }

    // ------------------ Private Helper Functions ------------------

    /**
     * Returns a unique identifier (composite key) for storing the treatment value for a given feature.
     */
    private fun getFeatureTreatmentKey(featureName: String) = "${featureName}-TreatmentValue"

    /**
     * Returns a unique identifier for storing the last updated time for a given feature.
     */
    private fun getFeatureUpdatedTimeKey(featureName: String) = "${featureName}-LastUpdated"
}
