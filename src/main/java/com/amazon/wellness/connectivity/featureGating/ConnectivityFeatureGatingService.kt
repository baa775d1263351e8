package com.amazon.wellness.connectivity.featureGating

/**
 * Reports whether a feature is enabled and pushes updates about its enabled state.
 */
interface ConnectivityFeatureGatingService {
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun isFeatureEnabled(feature: ConnectivityFeature): Boolean

    /**
     * Registers [listener] to receive the enabled state of the requested [features].
     */
    suspend fun addFeatureTreatmentUpdateHandler(
        listener: (Map<ConnectivityFeature, Boolean>) -> Unit,
        features: Set<ConnectivityFeature>
    ): suspend () -> Unit
}
