package com.amazon.wellness.connectivity.featureGating

import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult

internal class FeatureTreatmentListenerRemoval(
    private val service: AxleConnectivityFeatureGatingService,
    // listener, will need to hold onto it to properly remove it
    private val featureGatingClientListener: (FeatureTreatmentBatchResult) -> Unit,
) {
    // Remove the listener from the service's feature gating client
    suspend fun remove() {
        // Suspends until the client is available, so removal waits for gating setup rather than
        // failing early.
        val client = service.featureGatingClient.await()
        // Removal matches the same function instance that was registered, which is why this class
        // holds onto it.
        client.removeFeatureTreatmentUpdateListener(featureGatingClientListener)
    }
}
