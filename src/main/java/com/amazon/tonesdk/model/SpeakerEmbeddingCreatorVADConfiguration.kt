/*
 * Model location, confidence threshold and optional normalization for speaker embedding voice
 * detection.
 */
package com.amazon.tonesdk.model

data class SpeakerEmbeddingCreatorVADConfiguration(
    val modelLocation: String?,
    val confidenceThreshold: Float,
    val normalizationConfig: NormalizationConfiguration?,
)
