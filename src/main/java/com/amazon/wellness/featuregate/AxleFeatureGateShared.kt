/*
 * Holds process-wide deferred handles for the feature treatment store, the request transformer and
 * the gating client, so callers can await them before setup has run. Calling initialize completes
 * them in order and registers the store's lifecycle handler. It then builds the client and hands
 * it to FeatureGatingShared. A second call to complete on an already completed deferred is
 * ignored, so any later initialize keeps the first values.
 */
package com.amazon.wellness.featuregate

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.UnmodifiableDeferred
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object AxleFeatureGateShared {
    private val featureTreatmentStoreCompletable = CompletableDeferred<FeatureTreatmentStore>()
    val featureTreatmentStore: Deferred<FeatureTreatmentStore> = featureTreatmentStoreCompletable
    private val featureRequestTransformerCompletable = CompletableDeferred<FeatureRequestTransformer>()
    val featureRequestTransformer: Deferred<FeatureRequestTransformer> = featureRequestTransformerCompletable
    private val featureGatingClientCompletable = CompletableDeferred<FeatureGatingClient>()
    val featureGatingClient: Deferred<FeatureGatingClient> =
        UnmodifiableDeferred(featureGatingClientCompletable)

    fun initialize(context: Context, requestTransformer: FeatureRequestTransformer) {
        // The store receives the application context rather than the caller's context.
        featureTreatmentStoreCompletable.complete(SharedPreferencesFeatureTreatmentStore(context.applicationContext))
        featureRequestTransformerCompletable.complete(requestTransformer)

        registerAxleLifecycleHandler(context, FeatureTreatmentStoreLifeCycleHandler(featureTreatmentStore))

        val retriever = FeatureTreatmentRetriever(context, Authentication(context))
        val client = AxleFeatureGatingClient(
            context,
            retriever,
            FeatureGatingManifestLoader(context)
        )
        // The client is completed after the store and transformer, so code awaiting the client
        // finds both already available.
        featureGatingClientCompletable.complete(client)

        FeatureGatingShared.initialize(client)
    }
}
