/*
 * Clears every stored feature treatment when the user logs out, first waiting for the deferred
 * store to become available.
 */
package com.amazon.wellness.platform.featuregating

import android.content.Context

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog

import kotlinx.coroutines.Deferred

/**
 * Tag used for logging
 */
private const val TAG = "FeatureGatingClientLifeCycleHandler"

internal class FeatureTreatmentStoreLifeCycleHandler(
    private val store: Deferred<FeatureTreatmentStore>
) : LifecycleHandler {
    override suspend fun onLogout(context: Context) {
        AxleLog.info(TAG, "FeatureTreatmentStoreLifecycleHandler: onLogout()")
        withContext(featureGatingClientContext) {
            // The editor's delete only stages the clear, so the apply call is needed for the
            // stored treatments to actually be removed.
            this@FeatureTreatmentStoreLifeCycleHandler.store.await().edit().delete().apply()
        }
    }
}
