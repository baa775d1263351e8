/*
 * Converts a list of features into a sequential Java stream over the same elements, as a
 * java.util.function.Function.
 */
package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import java.util.function.Function
import java.util.stream.Stream

/**
 * List to stream mapper
 */
internal object FeatureStreamMapper : Function<List<Feature>, Stream<Feature>> {
    override fun apply(features: List<Feature>): Stream<Feature> = features.stream()
}
