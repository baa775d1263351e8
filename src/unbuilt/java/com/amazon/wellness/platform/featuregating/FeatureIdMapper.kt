package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature

import java.util.function.Function

/**
 * Maps a feature to its feature name.
 */
internal object FeatureIdMapper : Function<Feature, String> {
    /**
     * Yields the name used for set lookups and for treatment requests.
     */
    override fun apply(x: Feature) = x.feature
}
