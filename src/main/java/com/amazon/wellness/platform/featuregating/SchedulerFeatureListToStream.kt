package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature

import java.util.function.Function
import java.util.stream.Stream

/**
 * Maps a list of features to a stream of features.
 */
internal object SchedulerFeatureListToStream : Function<List<Feature>, Stream<Feature>> {
    /**
     * Used by the scheduler's flatMap to merge all manifest lists into a single stream.
     */
    override fun apply(features: List<Feature>): Stream<Feature> = features.stream()
}
