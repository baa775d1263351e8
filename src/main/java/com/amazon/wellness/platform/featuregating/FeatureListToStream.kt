package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature

import java.util.function.Function
import java.util.stream.Stream

/**
 * Maps a list of features to a stream of features.
 */
internal object FeatureListToStream : Function<List<Feature>, Stream<Feature>> {
    /**
     * Lets a stream flatMap flatten lists of features; an empty list contributes nothing.
     */
    override fun apply(x: List<Feature>) = x.stream()
}
