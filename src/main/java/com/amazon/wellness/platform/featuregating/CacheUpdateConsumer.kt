/*
 * Handles one callback together with the set of names it asked for. It takes the service
 * treatments for those names, keeps only the ones that are new to the cache or differ from it, and
 * passes them to the callback as a successful service-sourced batch response.
 */
package com.amazon.wellness.platform.featuregating

import java.util.function.Consumer

internal class CacheUpdateConsumer<T>(
    private val treatments: Map<String, String>,
    private val currentCachedValues: Map<String, String>
) : Consumer<Map.Entry<(FeatureTreatmentBatchResult) -> Unit, Set<String>>> {

    override fun accept(entry: Map.Entry<(FeatureTreatmentBatchResult) -> Unit, Set<String>>) {
        val filteredTreatmentsForCallback = treatments.filterKeys { entry.value.contains(it) }
        // Only treatments that are missing from the cache or differ from the cached value are reported.
        val filteredTreatmentsToCache = filteredTreatmentsForCallback.filter {
            !currentCachedValues.containsKey(it.key) || it.value != currentCachedValues[it.key]
        }

        val featureTreatmentBatchResponse
            = FeatureTreatmentBatchResponse(TreatmentSource.SERVICE, filteredTreatmentsToCache)
        // The callback is invoked even when nothing changed, and then it receives an empty map.
        entry.key.invoke(FeatureTreatmentBatchResult.Success(featureTreatmentBatchResponse))
    }
}
