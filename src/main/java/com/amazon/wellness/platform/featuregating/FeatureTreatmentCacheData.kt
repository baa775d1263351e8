package com.amazon.wellness.platform.featuregating

import java.util.Date

/**
 * An internal class for managing different use cases for cache data across multiple features.
 */
internal sealed class FeatureTreatmentCacheData {
    /**
     * A class to contain a map of all the cached values
     * @param treatmentMap A map of each feature and its treatment
     */
    class ValidCacheData(
        val treatmentMap: Map<String, String>
    ) : FeatureTreatmentCacheData()


    /**
     * A class to package up problematic features that need to be re-requested along with the latest cache values
     * @param treatmentMap A map of each feature and its treatment.
     * @param earliestExpiredDate The earliest timestamp of when a feature expired.
     * @param problematicFeatures A set of features that need to be re-attempted.
     */
    class CacheDataWithProblems(
        val treatmentMap: Map<String, String>,
        val earliestExpiredDate: Date,
        val problematicFeatures: Set<FeatureTreatmentRequest>
    ) : FeatureTreatmentCacheData()
}
