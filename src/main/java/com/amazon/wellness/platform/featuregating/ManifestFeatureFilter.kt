package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature

import java.util.function.Predicate

/**
 * Filters features from the manifest.  Given a set of feature flags, keeps only the manifest
 * features whose names exist in the set.
 */
internal class ManifestFeatureFilter(
    private val inputFeatures: Set<String>
) : Predicate<Feature> {
    /**
     * Returns true if [inputFeatures] contains the name of [feature].
     */
    override fun test(feature: Feature): Boolean {
        // Matches by exact, case-sensitive name; an empty set rejects every feature.
        return inputFeatures.contains(feature.feature)
    }
}
