/*
 * Holds one process-wide feature gating client that becomes available when initialize is called.
 * Callers await the exposed Deferred, which suspends until that call.
 */
package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.platform.coroutines.UnmodifiableDeferred

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object FeatureGatingShared {
    private val featureGatingClientCompletable = CompletableDeferred<FeatureGatingClient>()
    val featureGatingClient: Deferred<FeatureGatingClient> = UnmodifiableDeferred(featureGatingClientCompletable)

    fun initialize(featureGatingClient: FeatureGatingClient) {
        // complete returns false on any later call, so only the first client passed in is kept.
        featureGatingClientCompletable.complete(featureGatingClient)
    }
}
