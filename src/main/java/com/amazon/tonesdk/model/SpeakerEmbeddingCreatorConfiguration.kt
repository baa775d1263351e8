/*
 * Settings for speaker embedding creation: model location, optional normalization, segment lengths
 * and an averaging switch.
 */
package com.amazon.tonesdk.model

data class SpeakerEmbeddingCreatorConfiguration(
    val modelLocation: String?,
    val normalizationConfig: NormalizationConfiguration?,
    val optimalSegmentLength: Int,
    val minSegmentLength: Int,
    val enableAverageEmbeddings: Boolean
)
