/*
 * Holds one process-wide registry that maps each update callback to the feature names it watches.
 * Every access locks the map itself, and putting a callback that is already present replaces its
 * feature set.
 */
package com.amazon.wellness.platform.featuregating

internal object FeatureTreatmentUpdateListenerManager {

    private val featureTreatmentUpdateListeners:
            MutableMap<(FeatureTreatmentBatchResult) -> Unit, Set<String>> = mutableMapOf()

    fun put(listener: (FeatureTreatmentBatchResult) -> Unit, features: Set<String>) {
        synchronized(featureTreatmentUpdateListeners) {
            featureTreatmentUpdateListeners[listener] = features
        }
    }

    fun remove(listener: (FeatureTreatmentBatchResult) -> Unit) {
        synchronized(featureTreatmentUpdateListeners) {
            featureTreatmentUpdateListeners.remove(listener)
        }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    fun getAll() = synchronized(featureTreatmentUpdateListeners) {
        featureTreatmentUpdateListeners.toMap()
    }
}
