package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest

/**
 * The places a feature treatment is fetched from, in the order they are tried. An origin declared
 * earlier ranks above the ones declared after it.
 */
internal enum class TreatmentOrigin(private val fetchLogic: TreatmentFetchLogic) {
    /**
     * Declaration order sets the priority; moving an entry changes both the fetch order and
     * higherPriorityThan.
     */
    CACHE(CachedTreatmentFetchLogic()),
    SERVICE(ServiceTreatmentFetchLogic()),
    MANIFEST(ManifestTreatmentFetchLogic());

    /**
     * Fetches the treatments of [requestedFeatures] from this origin, given what the origins tried
     * before it returned in [snapshot].
     */
    suspend fun retrieve(
        requestedFeatures: Set<FeatureTreatmentRequest>,
        snapshot: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
        context: TreatmentFetchContext
    ): Map<String, TreatmentFetchResult> = fetchLogic.retrieve(requestedFeatures, snapshot, context)

    /**
     * For CACHE the list is empty; for MANIFEST it is CACHE, then SERVICE.
     */
    companion object {
        /**
         * The origins that rank above [origin], in order.
         */
        fun higherPriorityThan(origin: TreatmentOrigin): List<TreatmentOrigin> =
            values().takeWhile { it != origin }
    }
}
